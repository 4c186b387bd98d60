/*
 * An EditText that hands its text to the listener whenever the length reaches pinLength. pinLength
 * comes from android:maxLength in the XML attributes at construction, and is 4 when the attribute
 * is absent or there are no attributes. Deleting a digit and typing another fires the listener
 * again.
 */
package com.norrolio.reachmePlus.vcard.Utility

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * An EditText for a PIN of android:maxLength digits (4 when not set). The listener hears the PIN
 * once all digits are typed.
 */
class PinEntryEditText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    interface OnPinEnteredListener {
        fun onPinEntered(str: CharSequence)
    }

    /**
     * Only the XML attribute is read, so a length limit set later in code is not seen here.
     */
    private val pinLength: Int =
        attrs?.getAttributeIntValue("http://schemas.android.com/apk/res/android", "maxLength", 4) ?: 4
    private var onPinEnteredListener: OnPinEnteredListener? = null

    fun setOnPinEnteredListener(listener: OnPinEnteredListener) {
        onPinEnteredListener = listener
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        // The test is for equality, so text longer than pinLength never fires the listener.
        if (text != null && text.length == pinLength) {
            onPinEnteredListener?.onPinEntered(text)
        }
    }
}
