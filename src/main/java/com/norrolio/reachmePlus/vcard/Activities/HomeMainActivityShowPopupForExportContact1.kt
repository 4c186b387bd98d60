/*
 * Checks the email typed into the export popup before sending contacts. An empty or malformed
 * address shows a toast and leaves the popup open. An empty commonContactList closes the popup
 * with a notice. Otherwise the popup closes and the field goes to submitExportContact.
 */
package com.norrolio.reachmePlus.vcard.Activities

import android.view.View
import android.widget.EditText
import android.widget.Toast

internal class HomeMainActivityShowPopupForExportContact1(private val edtEmail: EditText, private val homeActivity: HomeMainActivity) : View.OnClickListener {

    override fun onClick(v: View) {
        // An empty field gets the same message as an invalid one, without calling isValidEmail.
        if (edtEmail.text.toString().isNotEmpty(  )) {
            if (!HomeMainActivity.isValidEmail(edtEmail.text.toString())) {
                Toast.makeText(homeActivity.applicationContext, "Please enter valid Email.", Toast.LENGTH_SHORT).show()
            } else if (homeActivity.commonContactList.size != 0) {
                // dialog must be non-null on both paths that close it, since !! throws otherwise.
                homeActivity.dialog!!.dismiss()
                homeActivity.submitExportContact(edtEmail)
            } else {
                Toast.makeText(homeActivity.applicationContext, "No contacts available", Toast.LENGTH_SHORT).show()
                homeActivity.dialog!!.dismiss()
            }
        } else {
            Toast.makeText(homeActivity.applicationContext, "Please enter valid Email.", Toast.LENGTH_SHORT).show()
        }
    }
}
