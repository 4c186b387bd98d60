package com.norrolio.reachmePlus.vcard.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One entry of the ISD country list, the same shape as CountriesCodeResponse.Country.
 */
class Countries {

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

}
