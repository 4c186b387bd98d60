/*
 * A click listener that ignores every click, so its view's taps have no effect.
 */
package com.norrolio.reachmePlus.vcard.Activities

import android.view.View

internal class HomeMainActivityInitViews5 : View.OnClickListener {
    override fun onClick(v: View) {
        // Do nothing
    }
}
