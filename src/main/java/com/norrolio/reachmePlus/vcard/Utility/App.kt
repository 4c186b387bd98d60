/*
 * Keeps app-wide state on the Application object: a short toast helper, a nullable navigation
 * view, an alert dialog that must be assigned before it is read, and a shared filtered contact
 * list in the companion object.
 */
package com.norrolio.reachmePlus.vcard.Utility

import android.app.Application
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.google.android.material.navigation.NavigationView
import com.norrolio.reachmePlus.vcard.Model.ContactDetails

class App : Application() { //extends Application

    override fun onCreate() {
        super.onCreate()
    }

    override fun onTerminate() {
        super.onTerminate()

    }

    fun appToast(msg: String) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()

    var navigationView:NavigationView? =null
    lateinit var ad: AlertDialog

    companion object {
         @JvmField var mAppContactListFiltered: List<ContactDetails>? = ArrayList()

         fun setMAppContactListFiltered(list: List<ContactDetails>?) { mAppContactListFiltered = list }
    }

}
