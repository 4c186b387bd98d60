/*
 * A non-cancelable dialog that shows a scrollable policy text, a terms checkbox and agree/decline
 * buttons. It reports the choice to a GetDialogListener, taken from the activity in onAttach,
 * which runs before onCreateView wires the buttons. Agree reaches the listener only when the
 * checkbox is ticked. Decline always reaches it. Nothing here dismisses the dialog, so the
 * listener's handlers decide what happens next.
 */
package com.norrolio.reachmePlus.vcard.fragments

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.DialogFragment

import com.norrolio.reachmePlus.vcard.R

class ProminentDisclosureFragment(var activity: Activity? = null) : DialogFragment() {
    lateinit var mContext: Context
    var listener: GetDialogListener? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog)
        // With this set, back presses and outside taps do not close the dialog. The user has to
        // use one of the two buttons.
        isCancelable = false
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context.getApplicationContext()
        try {
            // Casts the constructor's activity, or the attached one when the system recreated the
            // dialog without it. If it does not implement GetDialogListener, the exception is
            // caught, listener stays null, and both buttons do nothing.
            if (activity == null) activity = context as Activity
            listener = activity as GetDialogListener?
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_prominent_disclosure, container, false)
        val tvCancel = view.findViewById<View>(R.id.tv_decline) as TextView
        val tvOk = view.findViewById<View>(R.id.tv_agree) as TextView
        val cbAgree = view.findViewById<View>(R.id.chbox_i_agree) as CheckBox
        val agreeTermTxt = view.findViewById<View>(R.id.agreeTermTxt) as TextView
        val textPolicy = view.findViewById<View>(R.id.textPolicy) as TextView

        // Lets a long policy text scroll inside its own TextView instead of stretching the layout.
        textPolicy.movementMethod = ScrollingMovementMethod()
        tvOk.setOnClickListener {
            // When the box is unticked, agree only shows a toast and the listener is not called.
            if (cbAgree.isChecked) {
                listener?.onYesBtnClick()
            } else {
                Toast.makeText(
                    activity,
                    "Please mark Terms and Conditions check",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
        // Makes link spans in the terms text respond to taps. Text without spans is unaffected.
        agreeTermTxt.movementMethod = LinkMovementMethod.getInstance();

        tvCancel.setOnClickListener {
            listener?.onNoBtnClick()
        }
        return view
    }

    /**
     * The contract the host activity implements. onYesBtnClick runs after agree with the box
     * ticked, and onNoBtnClick runs on every decline tap.
     */
    interface GetDialogListener {
        fun onYesBtnClick()
        fun onNoBtnClick()
    }
}
