/*
 * Fills CardInfoFragment's country-code field and flag image from a country lookup by IP address.
 * On HTTP 200 the calling code is written into edtCountryCode. A flag image address is then built
 * from the response's countryCode, passed through Hosts.url into strFlag, and loaded by Glide into
 * the fragment's flag view. Any other status shows the generic error toast.
 */
package com.norrolio.reachmePlus.vcard.fragments

import android.app.ProgressDialog
import android.widget.Toast

import com.bumptech.glide.Glide
import com.norrolio.reachmePlus.vcard.Model.CountryCodeByIPResponse
import com.norrolio.reachmePlus.vcard.R
import com.norrolio.reachmePlus.vcard.network.Hosts

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class CountryCodeByIpCallback(
    private val progressDialog: ProgressDialog,
    private val cardInfoFragment: CardInfoFragment
) : Callback<CountryCodeByIPResponse?> {
    override fun onResponse(
        call: Call<CountryCodeByIPResponse?>,
        response: Response<CountryCodeByIPResponse?>
    ) {
        progressDialog.dismiss()
        if (response.code() == 200) {
            // body() is dereferenced with !!, so a 200 reply without a body throws. A null
            // callingCode leaves the field and the flag unchanged and shows no message.
            if (response.body()!!.callingCode != null) {
                cardInfoFragment.edtCountryCode!!.setText(response.body()!!.callingCode)
                cardInfoFragment.strFlag =
                    Hosts.url("https://www.countryflags.io/" + response.body()!!.countryCode + "/flat/64.png")
                if (cardInfoFragment.strFlag != null) {
                    Glide.with(cardInfoFragment.activity).load(
                        cardInfoFragment.strFlag
                    ).into(cardInfoFragment.flag)
                }
            }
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
        call: Call<CountryCodeByIPResponse?>,
        t: Throwable
    ) {
        t.printStackTrace()
        progressDialog.dismiss()
    }

}
