/*
 * Builds a note from the text typed into the dialog's field plus a ReachMePlus tag, and passes it
 * to the activity's mergeContact. A toast appears only on success, but ad is dismissed and the QR
 * fragment is shown either way.
 */
package com.norrolio.reachmePlus.vcard.Activities

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.widget.EditText
import android.widget.Toast
import com.norrolio.reachmePlus.vcard.Utility.App
import com.norrolio.reachmePlus.vcard.fragments.MyQRCodeFragment

internal class HomeMainActivityAddContact1OnClick1(private val input: EditText, private val homeActivity: HomeMainActivity, private val mApplication: App) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        // Example: typing "Met at expo" gives that text, three newlines, then " - ReachMePlus QR".
        val existingNote = input.text.toString() + "\n\n\n - ReachMePlus QR"

        if (homeActivity.mergeContact(homeActivity as Activity, homeActivity.contentResolver, existingNote)) {
            mApplication.ad!!.dismiss()
            Toast.makeText(homeActivity as Context, "Contact Merged Successfully", Toast.LENGTH_SHORT).show()
        } else {
            mApplication.ad!!.dismiss()
        }
        homeActivity.changeFragment(MyQRCodeFragment(), null, null, "qrFrag")
    }
}
