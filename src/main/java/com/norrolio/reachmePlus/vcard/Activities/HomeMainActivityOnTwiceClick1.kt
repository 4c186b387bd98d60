/*
 * A dialog button listener that only dismisses its dialog, whichever button was pressed.
 */
package com.norrolio.reachmePlus.vcard.Activities

import android.content.DialogInterface

class HomeMainActivityOnTwiceClick1 : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
