/*
 * Application subclass holding a process-wide isFragmentOpen flag that starts false in each
 * process.
 */
package com.norrolio.reachmePlus.vcard.Utility

import android.app.Application

 class FagmentPageOpen: Application() {

    companion object{
        var isFragmentOpen=false
    }

    override fun onCreate() {
        super.onCreate()
    }
}
