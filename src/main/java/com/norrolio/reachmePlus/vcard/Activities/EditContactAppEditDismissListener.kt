/*
 * Dismisses the dialog when its button is pressed and does nothing else.
 */
package com.norrolio.reachmePlus.vcard.Activities

import android.content.DialogInterface

class EditContactAppEditDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        dialogInterface.dismiss()
    }

}
