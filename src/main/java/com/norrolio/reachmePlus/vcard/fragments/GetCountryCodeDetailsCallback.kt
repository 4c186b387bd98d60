/*
 * Handles the reply to a Retrofit request for country codes on behalf of ProfileFragment. Both
 * success and failure first dismiss the progress dialog. Only an HTTP 200 reply writes the country
 * list into the fragment. Any other reply or failure shows the same short toast.
 */
package com.norrolio.reachmePlus.vcard.fragments

import android.app.ProgressDialog
import android.widget.Toast

import com.norrolio.reachmePlus.vcard.Model.CountriesCodeResponse
import com.norrolio.reachmePlus.vcard.R

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class GetCountryCodeDetailsCallback(
    private val progressDialog: ProgressDialog,
    private val profileFragment: ProfileFragment
) : Callback<CountriesCodeResponse> {
    override fun onResponse(
        call: Call<CountriesCodeResponse>,
        response: Response<CountriesCodeResponse>
    ) {
        progressDialog.dismiss()
        // Only exactly 200 is treated as success. Any other status, including other 2xx codes,
        // goes to the toast branch.
        if (response.code() == 200) {
            if (response.body()!!.countries != null) {
                // Replaces the fragment's list outright. When countries is null, the previous list
                // is kept.
                profileFragment.countryArrayList = response.body()!!.countries as ArrayList
            }
        } else {
            Toast.makeText(
                profileFragment.mcontext,
                profileFragment.resources.getString(R.string.unable_to_process_your_request),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    override fun onFailure(call: Call<CountriesCodeResponse>, t: Throwable) {
        // A network failure logs, closes the dialog and shows a toast. The list is
        // left as it was.
        t.printStackTrace()
        progressDialog.dismiss()
        Toast.makeText(
            profileFragment.mcontext,
            profileFragment.resources.getString(R.string.unable_to_process_your_request),
            Toast.LENGTH_SHORT
        ).show()
    }
}
