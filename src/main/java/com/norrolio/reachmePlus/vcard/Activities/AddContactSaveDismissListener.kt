/*
 * Dismiss-only dialog button handler; the clicked button index is ignored.
 */
package com.norrolio.reachmePlus.vcard.Activities

import android.content.DialogInterface

class AddContactSaveDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        dialogInterface.dismiss()
    }

}
