/*
 * Handles the edit button revealed on a swiped contact row. After confirmation, it replaces the
 * home frame with a CardInfoFragment opened in edit mode for that contact.
 */
package com.norrolio.reachmePlus.vcard.fragments

import android.app.AlertDialog
import android.os.Bundle
import com.norrolio.reachmePlus.vcard.Model.ContactDetails
import com.norrolio.reachmePlus.vcard.R
import com.norrolio.reachmePlus.vcard.Utility.SwipeHelper

class UpdateContactUnderlayListener(

    private var logFragment: LogFragment,

    ) : SwipeHelper.UnderlayButtonClickListener {

    override fun onClick(pos: Int, contactDetails: ContactDetails?) {
        // The try guards only building and showing the dialog. The Yes handler runs later, outside
        // this try.
        try {
            val alertDialogBuilder = AlertDialog.Builder(logFragment.activity)
            alertDialogBuilder.setMessage("Are you sure you want to update this contact?")
                .setCancelable(false)
                .setPositiveButton(
                    "Yes"
                ) { dialog, id ->
                    dialog.dismiss()
                    val qrFragment = CardInfoFragment()
                    val fragmentManager = logFragment.fragmentManager
                    val fragmentTransaction = fragmentManager!!.beginTransaction()
                    val bundle = Bundle()
                    // CardInfoFragment receives the contact under EDIT_CARD_INFO and IS_EDIT as
                    // the string "1". The row position pos is not used.
                    bundle.putSerializable("EDIT_CARD_INFO", contactDetails)
                    bundle.putString("IS_EDIT", "1")
                    qrFragment.arguments = bundle
                    fragmentTransaction.replace(R.id.framelayout_home, qrFragment, "qrFrag")
                    fragmentTransaction.commit()
                }
                .setNegativeButton("No") { dialog, id -> //  Action for 'NO' Button
                    dialog.dismiss()
                }
            //Creating dialog box
            val alert = alertDialogBuilder.create()
            alert.show()

        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }
}
