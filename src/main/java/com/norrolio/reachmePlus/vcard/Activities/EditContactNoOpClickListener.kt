/*
 * Click listener whose body is empty, so clicks do nothing.
 */
package com.norrolio.reachmePlus.vcard.Activities

import android.view.View

class EditContactNoOpClickListener : View.OnClickListener {
    override fun onClick(view: View) {}
}
