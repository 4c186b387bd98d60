/*
 * Retrofit callback for a CRM push started from CardInfoFragment. It dismisses the progress dialog
 * first, then treats only HTTP 200 as success, showing a toast and calling the fragment's
 * changeFragment. Any other status shows the generic error toast.
 */
package com.norrolio.reachmePlus.vcard.fragments

import android.app.ProgressDialog
import android.widget.Toast

import com.norrolio.reachmePlus.vcard.R

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class ConnectWithCrmCallback(
    private val progressDialog: ProgressDialog,
    private val cardInfoFragment: CardInfoFragment
) : Callback<Void> {
    override fun onResponse(
        call: Call<Void>,
        response: Response<Void>
    ) {
        progressDialog.dismiss()
        if (response.code() == 200) {
            Toast.makeText(
                cardInfoFragment.mContext,
                "Contact push to CRM.",
                Toast.LENGTH_SHORT
            ).show()
            cardInfoFragment.changeFragment()
        } else {
            Toast.makeText(
                cardInfoFragment.mContext,
                cardInfoFragment.resources.getString(R.string.unable_to_process_your_request),
                Toast.LENGTH_SHORT
            )
                .show()
        }
    }

    /**
     * Network or conversion failures only print the stack trace and close the dialog, with no
     * message to the user.
     */
    override fun onFailure(
        call: Call<Void>,
        t: Throwable
    ) {
        t.printStackTrace()
        progressDialog.dismiss()
    }

}
