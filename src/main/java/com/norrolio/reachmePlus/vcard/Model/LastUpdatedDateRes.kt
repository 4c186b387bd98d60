/*
 * Gson model for one JSON record whose keys name a backup id, a name, and creation and last-backup
 * times, all kept as raw strings with no date parsing.
 */
package com.norrolio.reachmePlus.vcard.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class LastUpdatedDateRes {

    /**
     * A key containing a dot, like odata.metadata, cannot be a Kotlin name, so SerializedName
     * binds it to a camel-cased property.
     */
    @SerializedName("odata.metadata")
    @Expose
    var odataMetadata: String? = null

    @SerializedName("itl_backupid")
    @Expose
    var itl_backupid: String? = null

    @SerializedName("odata.etag")
    @Expose
    var odataEtag: String? = null

    @SerializedName("RowKey")
    @Expose
    var rowKey: String? = null

    @SerializedName("createdon")
    @Expose
    var createdon: String? = null

    @SerializedName("Timestamp")
    @Expose
    var timestamp: String? = null

    @SerializedName("lastbackup")
    @Expose
    var lastbackup: String? = null

    @SerializedName("itl_name")
    @Expose
    var itl_name: String? = null

}
