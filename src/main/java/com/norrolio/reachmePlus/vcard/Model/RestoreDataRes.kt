/*
 * Mirrors a restore reply and reuses the Profile and Contact types from BackupDataReq, so restored
 * data has the same shape as a backup. Every field is nullable and stays null when its key is
 * missing.
 */
package com.norrolio.reachmePlus.vcard.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class RestoreDataRes {


    @SerializedName("mobile")
    @Expose
    var mobile: String? = null

    @SerializedName("deviceid")
    @Expose
    var deviceid: String? = null

    @SerializedName("devicetype")
    @Expose
    var devicetype: String? = null

    @SerializedName("lastbackup")
    @Expose
    var lastbackup: String? = null

    @SerializedName("profile")
    @Expose
    var profile: BackupDataReq.Profile? = null

    @SerializedName("contacts")
    @Expose
    var contacts: List<BackupDataReq.Contact>? = null

}
