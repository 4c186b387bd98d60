/*
 * Dismisses the dialog, then opens the app's Play Store listing through a VIEW intent. Any
 * exception from startActivity, such as no app being able to handle the link, is caught and only
 * printed.
 */
package com.norrolio.reachmePlus.vcard.Activities

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri

class HomeMainActivityCallingForceUpdateAPI1OnResponse1(val homeActivity: HomeMainActivity) : DialogInterface.OnClickListener {


    override fun onClick(dialogInterface: DialogInterface, i: Int) {

        dialogInterface.dismiss()

        try {
            homeActivity.startActivity(Intent("android.intent.action.VIEW",Uri.parse("http://play.google.com/store/apps/details?id=com.norrolio.reachmePlus.vcard")))
        }catch (e:Exception){
            e.printStackTrace()
        }

    }
}
