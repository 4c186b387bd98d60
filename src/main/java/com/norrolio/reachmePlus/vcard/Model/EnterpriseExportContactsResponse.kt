/*
 * Gson model that maps four upper-case JSON keys onto lower-case nullable string properties; an
 * absent key leaves its property null.
 */
package com.norrolio.reachmePlus.vcard.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class EnterpriseExportContactsResponse {

    @SerializedName("REACHME")
    @Expose
    var reachme: String? = null

    @SerializedName("ENTERPRISE")
    @Expose
    var enterprise: String? = null

    @SerializedName("EXPORT")
    @Expose
    var export: String? = null

    @SerializedName("CARDSCAN")
    @Expose
    var cardscan: String? = null

}
