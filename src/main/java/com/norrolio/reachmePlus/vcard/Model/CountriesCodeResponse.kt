/*
 * Gson model for a JSON object whose countries array lists each country's ISD, ISO, flag and name
 * as nullable strings.
 */
package com.norrolio.reachmePlus.vcard.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CountriesCodeResponse {

    @SerializedName("countries")
    @Expose
    var countries: List<Country>? = null

    inner class Country {

        @SerializedName("ISD")
        @Expose
        var iSD: String? = null

        @SerializedName("ISO")
        @Expose
        var iSO: String? = null

        @SerializedName("flag")
        @Expose
        var flag: String? = null

        @SerializedName("name")
        @Expose
        var name: String? = null

         /**
          * Shows a country as its ISD string alone, and throws when ISD is null.
          */
         override fun toString(): String {
            return iSD!!
        }

    }}
