/*
 * Dialog button handler for cancelling an edit; it only dismisses the dialog.
 */
package com.norrolio.reachmePlus.vcard.Activities

import android.content.DialogInterface

class EditContactAppEditCancelListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        dialogInterface.dismiss()
    }

}
