/*
 * Dismisses ad and returns to the QR fragment when its view is tapped, with no contact change
 * made. ad must be non-null, or !! throws.
 */
package com.norrolio.reachmePlus.vcard.Activities

import android.view.View
import com.norrolio.reachmePlus.vcard.Utility.App
import com.norrolio.reachmePlus.vcard.fragments.MyQRCodeFragment

internal class HomeMainActivityAddContact3(private val mApplication: App, private val homeActivity: HomeMainActivity) : View.OnClickListener {
    override fun onClick(view: View) {
        mApplication.ad!!.dismiss()
        homeActivity.changeFragment(MyQRCodeFragment(), null, null, "qrFrag")
    }
}
