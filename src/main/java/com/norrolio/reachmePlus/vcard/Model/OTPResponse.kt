/*
 * Reply to an OTP request: a status plus the OTP value, either null if absent.
 */
package com.norrolio.reachmePlus.vcard.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class OTPResponse {
    @SerializedName("status")
    @Expose
    var status: String? = null
    @SerializedName("OTP")
    @Expose
    var oTP: String? = null

}
