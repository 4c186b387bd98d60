/*
 * Holds the user record that login returns, filled by Gson: each JSON key named in @SerializedName
 * sets the matching private nullable field. Because all parameters have defaults, Kotlin also
 * gives the class a no-argument constructor, which Gson can use before it sets the fields. Callers
 * read values only through the public getters, which apply !! and so return non-null strings. A
 * key that is missing or null in the reply leaves its field null, and that field's getter then
 * throws NullPointerException.
 */
package com.norrolio.reachmePlus.vcard.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The fields are private, so the getters below are the only way to read them from outside, and
 * data-class equality and copy cover all sixteen.
 */
data class LoginRes (
        @SerializedName("id") @Expose private val id: String? = null,
        @SerializedName("firstname") @Expose private val firstname: String? = null,
        @SerializedName("lastname") @Expose private val lastname: String? = null,
        @SerializedName("fullname") @Expose private val fullname: String? = null,
        @SerializedName("mobilephone") @Expose private val mobilephone: String? = null,
        @SerializedName("email") @Expose private val email: String? = null,
        @SerializedName("street") @Expose private val street: String? = null,
        @SerializedName("city") @Expose private val city: String? = null,
        @SerializedName("state") @Expose private val state: String? = null,
        @SerializedName("zip") @Expose private val zip: String? = null,
        @SerializedName("countrycode") @Expose private val countrycode: String? = null,
        @SerializedName("type") @Expose private val type: String? = null,
        @SerializedName("company") @Expose private val company: String? = null,
        @SerializedName("designation") @Expose private val designation: String? = null,
        @SerializedName("country") @Expose private val country: String? = null,
        @SerializedName("scanid") @Expose private val scanid: String? = null) {

    fun getId(): String {
        return id!!
    }
    fun getFirstname(): String {
        return firstname!!
    }
    fun getLastname(): String {
        return lastname!!
    }
    fun getFullname(): String {
        return fullname!!
    }
    fun getMobilephone(): String {
        return mobilephone!!
    }
    fun getEmail(): String {
        return email!!
    }
    fun getStreet(): String {
        return street!!
    }
    fun getCity(): String {
        return city!!
    }
    fun getState(): String {
        return state!!
    }
    fun getZip(): String {
        return zip!!
    }

    fun getCountry(): String {
        return country!!
    }
    fun getType(): String {
        return type!!
    }
    fun getCompany(): String {
        return company!!
    }
    fun getDesignation(): String {
        return designation!!
    }

    /**
     * The getter name uses camel case, but the JSON key it reads is the lower-case "countrycode".
     */
    fun getCountryCode(): String {
        return countrycode!!
    }
    /**
     * The value comes from the "scanid" key, and the getter throws if the reply left that key out.
     */
    fun getScanId(): String {
        return scanid!!
    }
}
