/*
 * Retrofit callback for a CRM push from ContactDetailPage, which also serves as the toast context.
 * The progress dialog is dismissed on every response, HTTP 200 gives a success toast, and any
 * other status shows the generic error string.
 */
package com.norrolio.reachmePlus.vcard.fragments

import android.app.ProgressDialog
import android.widget.Toast

import com.norrolio.reachmePlus.vcard.R

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class ContactCrmCallback(
    private val progressDialog: ProgressDialog,
    private val contactDetailPage: ContactDetailPage
) : Callback<Void> {
    override fun onResponse(call: Call<Void>, response: Response<Void>) {
        progressDialog.dismiss()
        if (response.code() == 200) {
            Toast.makeText(contactDetailPage, "Contact push to CRM.", Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(
                contactDetailPage,
                contactDetailPage.resources.getString(R.string.unable_to_process_your_request),
                Toast.LENGTH_SHORT
            )
                .show()
        }
    }

    /**
     * Failures only go to the stack trace; no toast is shown.
     */
    override fun onFailure(call: Call<Void>, t: Throwable) {
        t.printStackTrace()
        progressDialog.dismiss()
    }

}
