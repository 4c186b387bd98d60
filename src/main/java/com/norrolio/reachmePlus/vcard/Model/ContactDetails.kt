/*
 * Holds one contact as a mutable, Java-serializable bean, and carries the SQL names and CREATE
 * statements for the contact, group and QR-details tables. Every text property is nullable and
 * starts as null, except status, which starts as an empty string. The numeric and flag properties
 * start at 0 and false. The companion's column constants are the names shared by these CREATE
 * statements and any code that reads or writes rows, so renaming a constant also renames the
 * column it creates. Several column names differ from the property names: profileImagePath is
 * stored under profileImage, and country_code under countrycode.
 */
package com.norrolio.reachmePlus.vcard.Model

import java.io.Serializable

class ContactDetails : Serializable {
    /**
     * Stays 0 until it is assigned; the table's id column is INTEGER PRIMARY KEY AUTOINCREMENT, so
     * SQLite picks the value when an insert leaves it out.
     */
    var id = 0
    @JvmField var name: String? = null
    @JvmField var mobileNo: String? = null
    @JvmField var email: String? = null
    var address: String? = null
    var title: String? = null
    @JvmField var organisation: String? = null
    var webAddress: String? = null
    @JvmField var profileImagePath: String? = null
    var designation: String? = null
    var city: String? = null
    var state: String? = null
    var country: String? = null
    @JvmField var country_code: String? = null
    var country_flag: String? = null
    var pincode: String? = null
    var street: String? = null
    var note: String? = null
    var email2: String? = null
    var email3: String? = null
    var telephone2: String? = null
    var workWebsite: String? = null
    var personalWebsite: String? = null
    var homeStreet: String? = null
    var homeCity: String? = null
    var homeState: String? = null
    var homeZip: String? = null
    var homeCountry: String? = null
    var columnGroupName: String? = null
    var timestamp: String? = null
    /**
     * Kept private and never null: it starts as an empty string and is only reached through
     * getStatus and setStatus, which take and return a non-null String.
     */
    private var status: String = ""
    var myQrMobileNo: String? = null
    var myQrDetails: String? = null

    /**
     * itemType and isHeader have no column in any CREATE statement here, so they exist only on the
     * in-memory object.
     */
    var itemType = 0
    var isHeader = false
    var countryiso: String? = null




    // Java-style accessors for the callers written against the bean.
    fun getName() = name
    fun getMobileNo() = mobileNo
    fun getCountry_code() = country_code
    fun setName(name: String?) { this.name = name }
    fun setMobileNo(mobileNo: String?) { this.mobileNo = mobileNo }
    fun setEmail(email: String?) { this.email = email }
    fun setOrganisation(organisation: String?) { this.organisation = organisation }
    fun setProfileImagePath(profileImagePath: String?) { this.profileImagePath = profileImagePath }
    fun setCountry_code(country_code: String?) { this.country_code = country_code }

    fun getStatus(): String {
        return status
    }

    fun setStatus(status: String) {
        this.status = status
    }

    companion object {
        const val TABLE_NAME = "contact_details"
        const val COLUMN_ID = "id"
        const val COLUMN_NAME = "name"
        const val COLUMN_MOBILE = "mobileNo"
        const val COLUMN_EMAIL = "email"
        const val COLUMN_ADDRESS = "address"
        const val COLUMN_TITLE = "title"
        const val COLUMN_ORG = "organisation"
        const val COLUMN_WEB = "webAddress"
        const val COLUMN_PROFILE_IMG = "profileImage"
        const val COLUMN_DESIGNATION = "designation"
        const val COLUMN_CITY = "city"
        const val COLUMN_STATE = "state"
        const val COLUMN_COUNTRY = "country"
        const val COLUMN_COUNTRY_CODE = "countrycode"
        const val COLUMN_COUNTRY_FLAG = "countryflag"
        const val COLUMN_STREET = "street"
        const val COLUMN_PINCODE = "pincode"
        const val COLUMN_NOTE = "note"
        const val COLUMN_EMAIL2 = "email2"
        const val COLUMN_EMAIL3 = "email3"
        const val COLUMN_TELEPHONY2 = "telephone2"
        const val COLUMN_WORK_WEBSITE = "workWebsite"
        const val COLUMN_PERSONAL_WEBSITE = "personalWebsite"
        const val COLUMN_HOME_STREET = "homeStreet"
        const val COLUMN_HOME_CITY = "homeCity"
        const val COLUMN_HOME_STATE = "homeState"
        const val COLUMN_HOME_ZIP = "homeZip"
        const val COLUMN_HOME_COUNTRY = "homeCountry"
        const val COLUMN_COUNTRY_ISO = "countryiso"

        const val COLUMN_TIMESTAMP = "timestamp"
        const val COLUMN_GROUP_NAME = "groupName"
        const val TABLE_GROUP = "contact_groups"


        const val TABLE_NAME_MY_QR = "my_qr_details"
        const val COLUMN_MY_QR_ID = "mobileno_id"
        const val COLUMN_MY_QR_DETAILS = "details"

        /**
         * Every piece is a const, so the concatenated statement stays a compile-time constant.
         * AUTOINCREMENT makes SQLite hand out ids that keep rising and are not reused after
         * deletes. All other columns are nullable TEXT, matching the nullable String properties.
         */
        const val CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + "(" +
                    COLUMN_ID +" INTEGER PRIMARY KEY AUTOINCREMENT," +
                    COLUMN_NAME +" TEXT," +
                    COLUMN_MOBILE +" TEXT," +
                    COLUMN_EMAIL +" TEXT," +
                    COLUMN_ADDRESS +" TEXT," +
                    COLUMN_TITLE +" TEXT," +
                    COLUMN_ORG +" TEXT," +
                    COLUMN_WEB +" TEXT," +
                    COLUMN_TIMESTAMP +" TEXT," +
                    COLUMN_GROUP_NAME +"  TEXT," +
                    COLUMN_PROFILE_IMG +"  TEXT," +
                    COLUMN_DESIGNATION +"  TEXT," +
                    COLUMN_CITY +"  TEXT," +
                    COLUMN_STATE +"  TEXT," +
                    COLUMN_COUNTRY +"  TEXT," +
                    COLUMN_COUNTRY_CODE +"  TEXT," +
                    COLUMN_COUNTRY_FLAG +"  TEXT," +
                    COLUMN_PINCODE +"  TEXT," +
                    COLUMN_STREET +"  TEXT," +
                    COLUMN_NOTE +"  TEXT," +
                    COLUMN_EMAIL2 +"  TEXT," +
                    COLUMN_EMAIL3 +"  TEXT," +
                    COLUMN_TELEPHONY2 +"  TEXT," +
                    COLUMN_WORK_WEBSITE +"  TEXT," +
                    COLUMN_PERSONAL_WEBSITE +"  TEXT," +
                    COLUMN_HOME_STREET +"  TEXT," +
                    COLUMN_HOME_CITY +"  TEXT," +
                    COLUMN_HOME_STATE +"  TEXT," +
                    COLUMN_HOME_ZIP +"  TEXT," +
                    COLUMN_HOME_COUNTRY +"  TEXT" +
                    ")"


        /**
         * Keyed by the TEXT mobileno_id, so a second insert with the same key breaks the primary
         * key. The timestamp column fills itself with SQLite's local time, as YYYY-MM-DD HH:MM:SS,
         * whenever an insert omits it.
         */
        const val CREATE_TABLE_MY_QR =
          "CREATE TABLE " + TABLE_NAME_MY_QR + "(" +
                  COLUMN_MY_QR_ID +" TEXT PRIMARY KEY ," +
                  COLUMN_MY_QR_DETAILS +" TEXT," +
                  COLUMN_MOBILE +" TEXT," +
                  COLUMN_TIMESTAMP +" DATETIME DEFAULT (datetime('now','localtime'))" +
                  ")"

        /**
         * The group name is the primary key, so each name can be stored once, and a duplicate
         * insert fails the uniqueness constraint.
         */
        const val CREATE_GROUP =
            "CREATE TABLE " + TABLE_GROUP +"(" +
                    COLUMN_GROUP_NAME+"  TEXT PRIMARY KEY" +
                    ");"




    }
}
