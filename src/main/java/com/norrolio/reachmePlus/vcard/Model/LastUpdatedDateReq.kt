package com.norrolio.reachmePlus.vcard.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Body of the LASTBACKUPDATE and RESTORE gateway calls; null fields are left out of the JSON.
 */
class LastUpdatedDateReq {

    @SerializedName("mode")
    @Expose
    var mode: String? = null

    @SerializedName("deviceid")
    @Expose
    var deviceid: String? = null

    @SerializedName("devicetype")
    @Expose
    var devicetype: String? = null

    @SerializedName("lastbackup")
    @Expose
    var lastbackup: String? = null

    @SerializedName("id")
    @Expose
    var id: String? = null

    @SerializedName("mobile")
    @Expose
    var mobile: String? = null

    @SerializedName("sender")
    @Expose
    var sender: String? = null

}
