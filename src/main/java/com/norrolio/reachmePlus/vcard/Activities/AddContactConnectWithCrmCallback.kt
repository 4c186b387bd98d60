/*
 * Retrofit callback for an empty-body request from the add-contact screen; the progress dialog is
 * dismissed in every outcome.
 */
package com.norrolio.reachmePlus.vcard.Activities

import android.app.ProgressDialog
import android.widget.Toast

import com.norrolio.reachmePlus.vcard.R

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddContactConnectWithCrmCallback(private val progressDialog: ProgressDialog, private val activity: AddContactActivity) : Callback<Void> {
    override fun onResponse(call: Call<Void>, response: Response<Void>) {
        progressDialog.dismiss()
        // Only exactly 200 counts as success; any other code, including other 2xx codes, shows the
        // generic error toast and does not change the fragment.
        if (response.code() == 200) {
            Toast.makeText(activity, "Contact push to CRM.", Toast.LENGTH_SHORT).show()
            activity.changeFragment()
        } else
            Toast.makeText(activity, activity.resources.getString(R.string.unable_to_process_your_request), Toast.LENGTH_SHORT).show()
    }

    /**
     * Failures only log the stack trace and dismiss the dialog, showing no message to the user.
     */
    override fun onFailure(call: Call<Void>, t: Throwable) {
        t.printStackTrace()
        progressDialog.dismiss()
    }

}
