/*
 * Receives the country list for CardInfoFragment and stores it in countryArrayList, dismissing the
 * progress dialog before anything else. Non-200 replies show the generic error toast, and failures
 * only print a stack trace.
 */
package com.norrolio.reachmePlus.vcard.fragments

import android.app.ProgressDialog
import android.widget.Toast

import com.norrolio.reachmePlus.vcard.Model.Countries
import com.norrolio.reachmePlus.vcard.Model.CountriesCodeResponse
import com.norrolio.reachmePlus.vcard.R

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class CountryCodesCallback(
    private val progressDialog: ProgressDialog,
    private val cardInfoFragment: CardInfoFragment
) : Callback<CountriesCodeResponse?> {
    override fun onResponse(
        call: Call<CountriesCodeResponse?>,
        response: Response<CountriesCodeResponse?>
    ) {
        progressDialog.dismiss()
        if (response.code() == 200) {
            // A null countries field keeps whatever list the fragment held before. A 200 reply
            // without a body throws from !!, and the cast throws ClassCastException if the list is
            // not a java.util.ArrayList.
            if (response.body()!!.countries != null) cardInfoFragment.countryArrayList =
                response.body()!!.countries as java.util.ArrayList<Countries>?
        } else {
            Toast.makeText(
                cardInfoFragment.activity,
                cardInfoFragment.resources.getString(
                    R.string.unable_to_process_your_request
                ), Toast.LENGTH_SHORT
            ).show()
        }
    }

    override fun onFailure(
        call: Call<CountriesCodeResponse?>,
        t: Throwable
    ) {
        t.printStackTrace()
        progressDialog.dismiss()
    }

}
