/*
 * Merges the contact through the activity using a note that holds only the ReachMePlus tag. ad is
 * dismissed on both outcomes, so it must be non-null or !! throws.
 */
package com.norrolio.reachmePlus.vcard.Activities

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.widget.Toast
import com.norrolio.reachmePlus.vcard.Utility.App
import com.norrolio.reachmePlus.vcard.fragments.MyQRCodeFragment

internal class HomeMainActivityAddContact1OnClick2(private val homeActivity: HomeMainActivity, private val mApplication: App) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        // With no typed text, the note is three newlines followed by the tag.
        val existingNote = "\n\n\n - ReachMePlus QR"

        if (homeActivity.mergeContact(homeActivity as Activity, homeActivity.contentResolver,
                        existingNote)) {
            mApplication.ad!!.dismiss()
            Toast.makeText(homeActivity as Context, "Contact Merged Successfully", Toast.LENGTH_SHORT).show()
        } else {
            mApplication.ad!!.dismiss()
        }
        // The QR fragment is shown whether or not the merge succeeded.
        homeActivity.changeFragment(MyQRCodeFragment(), null, null, "qrFrag")
    }
}
