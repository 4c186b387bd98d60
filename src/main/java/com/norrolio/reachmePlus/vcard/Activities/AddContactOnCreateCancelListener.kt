/*
 * Dialog button handler that only dismisses the dialog, leaving everything else unchanged.
 */
package com.norrolio.reachmePlus.vcard.Activities

import android.content.DialogInterface

class AddContactOnCreateCancelListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        dialogInterface.dismiss()
    }

}
