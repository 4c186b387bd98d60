/*
 * Describes one element of the export body as Gson-mapped Kotlin properties: who is asking, where
 * the export goes, and a list of UserContact rows. Every property is a nullable var that defaults
 * to null, so an object can be built empty and filled one property at a time. Under default Gson,
 * any property left null is omitted when the object is serialized.
 */
package com.norrolio.reachmePlus.vcard.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One element of the exportcontacts body: the user and the app contacts to be sent to useremail.
 */
class ExportContactReq {

    @SerializedName("userName")
    @Expose
    var userName: String? = null

    @SerializedName("useremail")
    @Expose
    var useremail: String? = null

    @SerializedName("usermobile")
    @Expose
    var usermobile: String? = null

    @SerializedName("sender")
    @Expose
    var sender: String? = null

    /**
     * A null list is left out, while an empty list is sent as [] and so still names the user with
     * no contacts.
     */
    @SerializedName("contacts")
    @Expose
    var contacts: List<UserContact>? = null

    /**
     * This row is flatter than BackupDataReq.Contact: it has a single name instead of fname and
     * lname, and uses the lower-case key "groupname" rather than "groupName".
     */
    class UserContact {

        @SerializedName("name")
        @Expose
        var name: String? = null

        @SerializedName("mobile")
        @Expose
        var mobile: String? = null

        @SerializedName("email")
        @Expose
        var email: String? = null

        @SerializedName("city")
        @Expose
        var city: String? = null

        @SerializedName("groupname")
        @Expose
        var groupname: String? = null

        @SerializedName("designation")
        @Expose
        var designation: String? = null

        @SerializedName("organization")
        @Expose
        var organization: String? = null

        @SerializedName("country")
        @Expose
        var country: String? = null

        @SerializedName("state")
        @Expose
        var state: String? = null

        @SerializedName("pincode")
        @Expose
        var pincode: String? = null

        @SerializedName("street")
        @Expose
        var street: String? = null

        @SerializedName("email2")
        @Expose
        var email2: String? = null

        @SerializedName("email3")
        @Expose
        var email3: String? = null

        @SerializedName("personalWebsite")
        @Expose
        var personalWebsite: String? = null

        @SerializedName("workWebsite")
        @Expose
        var workWebsite: String? = null

        @SerializedName("homeCity")
        @Expose
        var homeCity: String? = null

        @SerializedName("homeStreet")
        @Expose
        var homeStreet: String? = null

        @SerializedName("homeState")
        @Expose
        var homeState: String? = null

        @SerializedName("homeCountry")
        @Expose
        var homeCountry: String? = null

        /**
         * homeZip goes with the other home* fields, while pincode above belongs to the first
         * address.
         */
        @SerializedName("homeZip")
        @Expose
        var homeZip: String? = null

    }

}
