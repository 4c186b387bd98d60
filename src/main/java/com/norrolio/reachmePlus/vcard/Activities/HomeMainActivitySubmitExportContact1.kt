/*
 * Retrofit callback for the export request. Its Void body carries nothing, so only the status code
 * decides which toast appears. The progress dialog passed in is closed first on every path,
 * whether the call succeeds or fails.
 */
package com.norrolio.reachmePlus.vcard.Activities

import android.app.ProgressDialog
import android.widget.Toast
import com.norrolio.reachmePlus.vcard.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class HomeMainActivitySubmitExportContact1(private val progressDialog: ProgressDialog, private val homeActivity: HomeMainActivity) : Callback<Void> {

    override fun onResponse(call: Call<Void>, response: Response<Void>) {
        progressDialog.dismiss()
        // Only exactly 200 counts as success. For example, 201 or 204 are also successful HTTP
        // codes but still show the generic error string.
        if (response.code() == 200) {
            Toast.makeText(homeActivity.applicationContext, "Contact exported and emailed", Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(homeActivity.applicationContext, homeActivity.resources.getString(R.string.unable_to_process_your_request), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * A failed call closes the progress dialog and shows the error toast.
     */
    override fun onFailure(call: Call<Void>, t: Throwable) {
        // The trace is printed before the same dismissal and message used for a non-200 response.
        t.printStackTrace()
        progressDialog.dismiss()
        Toast.makeText(homeActivity.applicationContext, homeActivity.resources.getString(R.string.unable_to_process_your_request), Toast.LENGTH_SHORT).show()
    }
}
