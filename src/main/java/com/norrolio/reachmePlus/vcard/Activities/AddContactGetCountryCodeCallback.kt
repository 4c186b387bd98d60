/*
 * Retrofit callback that fills the add-contact screen's country code field from a
 * CountryCodeByIPResponse and loads a matching flag image into the activity's flag view with
 * Glide. The progress dialog is dismissed first in both outcomes.
 */
package com.norrolio.reachmePlus.vcard.Activities

import android.app.ProgressDialog
import android.widget.Toast

import com.bumptech.glide.Glide
import com.norrolio.reachmePlus.vcard.Model.CountryCodeByIPResponse
import com.norrolio.reachmePlus.vcard.R

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddContactGetCountryCodeCallback(private val progressDialog: ProgressDialog, private val activity: AddContactActivity) : Callback<CountryCodeByIPResponse?> {
    override fun onResponse(call: Call<CountryCodeByIPResponse?>, response: Response<CountryCodeByIPResponse?>) {
        progressDialog.dismiss()
        if (response.code() == 200) {
            // The body is asserted non-null on a 200; a reply without callingCode leaves the field
            // and the flag unchanged.
            if (response.body()!!.callingCode != null) {
                activity.edtCountryCode!!.text = response.body()!!.callingCode
                // The flag address is built by inserting countryCode into a fixed URL pattern and
                // is kept in activity.strFlag before Glide loads it.
                activity.strFlag = "https://www.countryflags.io/" + response.body()!!.countryCode + "/flat/64.png"
                if (activity.strFlag != null)
                    Glide.with(activity).load(activity.strFlag).into(activity.flag!!)
            }
        } else
            Toast.makeText(activity, activity.resources.getString(R.string.unable_to_process_your_request), Toast.LENGTH_SHORT).show()
    }

    override fun onFailure(call: Call<CountryCodeByIPResponse?>, t: Throwable) {
        t.printStackTrace()
        progressDialog.dismiss()
    }

}
