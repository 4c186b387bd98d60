/*
 * Confirms an edit: deletes the device contact matched by the old number, inserts the current
 * number with the chosen name and group, and updates the app database for app-sourced contacts
 * before returning to HomeMainActivity.
 */
package com.norrolio.reachmePlus.vcard.Activities

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.widget.Toast

import com.norrolio.reachmePlus.vcard.Utility.Utils

class EditContactAppContactEditListener(private val phoneNumber: String?, private val displayName: String?, private val activity: EditContactActivity, private val lastMobileno: String?, private val addContactsUri: Uri?, private val rowContactId: Long, private val currentMobileno: String?) : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        try {

            var strPhone: String? = phoneNumber

            var fullname: String? = displayName

            var mobilno1: String? = lastMobileno
            try {
                // Drops the first two characters of the trimmed old number before lookup, e.g. "
                // 0712345 " becomes "12345". A null or short number, or no match, throws and is
                // only logged, so insertion still runs.
                mobilno1 = mobilno1!!.trim { it <= ' ' }.substring(2)
                val rawContactId = Utils.contactIdByPhoneNumber(activity, mobilno1)
                Utils.deleteContact(activity, rawContactId!!)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            val phoneTypeStr = "Home"
            activity.insertContactPhoneNumber(addContactsUri, rowContactId, currentMobileno, phoneTypeStr, activity.strGroupName, fullname)
            // contentEquals compares exact text, so only the value "App" updates the database.
            if (activity.strContactFrom.contentEquals("App")) {
                activity.UpdateContactToDb()
            }
            Toast.makeText(activity, "Contact Updated Successfully", Toast.LENGTH_LONG).show()

            val intent = Intent(activity, HomeMainActivity::class.java)
            // CLEAR_TASK with NEW_TASK empties the back stack so back does not return to the edit
            // screen.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            activity.startActivity(intent)
            activity.finish()
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

}
