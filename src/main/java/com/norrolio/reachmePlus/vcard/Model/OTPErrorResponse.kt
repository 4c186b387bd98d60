package com.norrolio.reachmePlus.vcard.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Error body of the OTP calls.
 */
class OTPErrorResponse {

    @SerializedName("message")
    @Expose
    var message: String? = null

}
