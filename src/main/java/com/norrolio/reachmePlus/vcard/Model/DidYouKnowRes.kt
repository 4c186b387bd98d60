/*
 * Gson model for a JSON object holding up to five strings keyed 1 to 5.
 */
package com.norrolio.reachmePlus.vcard.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DidYouKnowRes {

    /**
     * A Kotlin name cannot start with a digit, so the property is _1; JvmName gives Java callers
     * get1 and set1 instead of get_1 and set_1.
     */
    @SerializedName("1")
    @Expose
    @get:JvmName("get1")
    @set:JvmName("set1")
    var _1: String? = null

    @SerializedName("2")
    @Expose
    @get:JvmName("get2")
    @set:JvmName("set2")
    var _2: String? = null

    @SerializedName("3")
    @Expose
    @get:JvmName("get3")
    @set:JvmName("set3")
    var _3: String? = null

    @SerializedName("4")
    @Expose
    @get:JvmName("get4")
    @set:JvmName("set4")
    var _4: String? = null

    @SerializedName("5")
    @Expose
    @get:JvmName("get5")
    @set:JvmName("set5")
    var _5: String? = null

}
