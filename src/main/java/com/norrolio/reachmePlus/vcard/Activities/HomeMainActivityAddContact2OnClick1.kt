/*
 * Replaces a saved contact: it deletes the contacts matching the card's phones, then writes the
 * card again through updateContact with the typed note plus the tag. ad is closed on both
 * outcomes, and the QR fragment follows.
 */
package com.norrolio.reachmePlus.vcard.Activities

import android.content.Context
import android.content.DialogInterface
import android.widget.EditText
import android.widget.Toast
import com.norrolio.reachmePlus.vcard.Utility.App
import com.norrolio.reachmePlus.vcard.fragments.MyQRCodeFragment

internal class HomeMainActivityAddContact2OnClick1(private val input: EditText, private val homeActivity: HomeMainActivity, private val mApplication: App) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        val existingNote = input.text.toString() + "\n\n\n - ReachMePlus QR"

        // Deletion runs before the update, so the new entry is written after the old ones are
        // removed. cardInformation must be set, or !! throws before anything is deleted.
        HomeMainActivity.deleteContact(homeActivity,homeActivity.cardInformation!!.phones)
        if (homeActivity.updateContact(existingNote)) {
            mApplication.ad!!.dismiss()
            Toast.makeText(homeActivity as Context, "Contact Replaced Successfully",
                    Toast.LENGTH_SHORT).show()
        } else {
            mApplication.ad!!.dismiss()
        }
        homeActivity.changeFragment(MyQRCodeFragment(), null, null, "qrFrag")
    }
}
