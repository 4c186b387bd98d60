package com.norrolio.reachmePlus.vcard.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Only code is read: "001" means the number is on WhatsApp.
 */
class CheckwaResponse {

    @SerializedName("code")
    @Expose
    var code: String? = null

}
