/*
 * Handles the reply to a contact push and dismisses the progress dialog first on every path.
 * Status 204 hides ivPushCRMt and shows a success toast. Status 403 shows a long Snackbar on
 * root_view about organization membership, and any other code gives the generic error toast.
 */
package com.norrolio.reachmePlus.vcard.fragments

import android.app.ProgressDialog
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.google.android.material.snackbar.Snackbar
import com.norrolio.reachmePlus.vcard.R

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/*
 * push contacts to crm
 * */
class PushContactCallback(
    private val progressDialog: ProgressDialog,
    private val contactDetailPage: ContactDetailPage
) : Callback<Void> {
    override fun onResponse(call: Call<Void>, response: Response<Void>) {
        progressDialog.dismiss()
        // Any exception thrown while updating the views is printed here instead of leaving the
        // Retrofit callback.
        try {
            // Only 204 counts as success here, so a 200 reply falls through to the generic error
            // toast.
            if (response.code() == 204) {
                contactDetailPage.ivPushCRMt.setVisibility(View.GONE)
                Toast.makeText(
                    contactDetailPage,
                    "Contact push to CRM.",
                    Toast.LENGTH_SHORT
                ).show()
            } else if (response.code() == 403) {
                val snackbar: Snackbar = Snackbar.make(
                    contactDetailPage.root_view,
                    "The user is not a member of the organization",
                    Snackbar.LENGTH_LONG
                )
                val sbView: View = snackbar.view
                val textView: TextView = sbView.findViewById(R.id.snackbar_text)
                textView.textSize = 18f
                snackbar.show()
            } else {
                Toast.makeText(
                    contactDetailPage,
                    contactDetailPage.resources.getString(R.string.unable_to_process_your_request),
                    Toast.LENGTH_SHORT
                )
                    .show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onFailure(call: Call<Void>, t: Throwable) {
        progressDialog.dismiss()
        // t.message can be null; toString then logs the text "null".
        Log.e("error", t.message.toString())
    }

}
