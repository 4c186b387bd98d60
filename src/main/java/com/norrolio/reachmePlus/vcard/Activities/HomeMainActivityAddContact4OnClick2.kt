/*
 * Adds the card as a new contact with a note holding only the ReachMePlus tag, then shows the QR
 * fragment.
 */
package com.norrolio.reachmePlus.vcard.Activities

import android.content.Context
import android.content.DialogInterface
import android.widget.Toast
import com.norrolio.reachmePlus.vcard.fragments.MyQRCodeFragment

internal class HomeMainActivityAddContact4OnClick2(private val homeActivity: HomeMainActivity) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        val existingNote = "\n\n\n - ReachMePlus QR"
        // A failed update produces no toast, and navigation still happens.
        if (homeActivity.updateContact(existingNote)) {
            Toast.makeText(homeActivity as Context, "Contact Added Successfully", Toast.LENGTH_SHORT).show()
        }
        homeActivity.changeFragment(MyQRCodeFragment(), null, null, "qrFrag")
    }
}
