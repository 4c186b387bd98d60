/*
 * Dialog button handler that runs the activity's UpdateContactToDb without dismissing the dialog
 * itself.
 */
package com.norrolio.reachmePlus.vcard.Activities

import android.content.DialogInterface

class AddContactUpdateClickListener(private val activity: AddContactActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        activity.UpdateContactToDb()
    }

}
