package com.norrolio.reachmePlus.vcard.fragments

import android.app.ProgressDialog
import android.widget.Toast
import com.norrolio.reachmePlus.vcard.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ConnectWithCrmCallback(
    private var progressDialog: ProgressDialog,
    var logFragment: LogFragment,
) : Callback<Void> {

    override fun onResponse(call: Call<Void>, response: Response<Void>) {
        progressDialog.dismiss()
        // Only exactly 200 counts as success. Any other code, including other 2xx codes such as
        // 204, shows the generic error message.
        if (response.code() == 200) {
            Toast.makeText(
               logFragment.mContext,
                "Contact push to CRM.",
                Toast.LENGTH_SHORT
            ).show()
        } else {
            Toast.makeText(
               logFragment.mContext,
                logFragment.resources.getString(R.string.unable_to_process_your_request),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * On a network failure the dialog is dismissed and the error is logged, but no message is
     * shown to the user.
     */
    override fun onFailure(call: Call<Void>, t: Throwable) {
        t.printStackTrace();
        progressDialog.dismiss()
    }
}
