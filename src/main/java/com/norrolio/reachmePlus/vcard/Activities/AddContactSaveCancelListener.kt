/*
 * Dialog button handler that only dismisses its dialog, with no further effect.
 */
package com.norrolio.reachmePlus.vcard.Activities

import android.content.DialogInterface

class AddContactSaveCancelListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        dialogInterface.dismiss()
    }

}
