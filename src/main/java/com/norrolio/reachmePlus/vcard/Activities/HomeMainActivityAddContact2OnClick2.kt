/*
 * Replaces the contact like the typed-note variant, but the note carries only the ReachMePlus tag.
 */
package com.norrolio.reachmePlus.vcard.Activities

import android.content.Context
import android.content.DialogInterface
import android.widget.Toast
import com.norrolio.reachmePlus.vcard.Utility.App
import com.norrolio.reachmePlus.vcard.fragments.MyQRCodeFragment

internal class HomeMainActivityAddContact2OnClick2(private val homeActivity: HomeMainActivity, private val mApplication: App) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        val existingNote = "\n\n\n - ReachMePlus QR"
        // The delete must come first so updateContact writes the replacement. A null
        // cardInformation throws here, before any change is made.
        HomeMainActivity.deleteContact(homeActivity,homeActivity.cardInformation!!.phones)
        if (homeActivity.updateContact(existingNote)) {
            mApplication.ad!!.dismiss()
            Toast.makeText(homeActivity as Context, "Contact Replaced Successfully",
                    Toast.LENGTH_SHORT).show()
        } else {
            // ad is still dismissed when the update reports false.
            mApplication.ad!!.dismiss()
        }
        homeActivity.changeFragment(MyQRCodeFragment(), null, null, "qrFrag")
    }
}
