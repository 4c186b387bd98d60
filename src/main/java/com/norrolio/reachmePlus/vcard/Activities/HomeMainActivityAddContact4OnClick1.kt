/*
 * Saves the card as a new contact through updateContact, with the typed text and the ReachMePlus
 * tag as its note. The screen then returns to the QR fragment.
 */
package com.norrolio.reachmePlus.vcard.Activities

import android.content.Context
import android.content.DialogInterface
import android.widget.EditText
import android.widget.Toast
import com.norrolio.reachmePlus.vcard.fragments.MyQRCodeFragment

internal class HomeMainActivityAddContact4OnClick1(private val input: EditText, private val homeActivity: HomeMainActivity) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        val existingNote = input.text.toString() + "\n\n\n - ReachMePlus QR"
        // ad is not dismissed here, unlike the merge and replace handlers. A false result shows no
        // message but still navigates away.
        if (homeActivity.updateContact(existingNote)) {
            Toast.makeText(homeActivity as Context, "Contact Added Successfully", Toast.LENGTH_SHORT).show()
        }
        homeActivity.changeFragment(MyQRCodeFragment(), null, null, "qrFrag")
    }
}
