/*
 * Gson model for a JSON answer describing an IP address: location, region, time zone, currency,
 * calling code, flag and a nested object of risk flags. SerializedName maps both snake_case keys
 * such as country_code and camelCase keys such as callingCode onto properties. Every property is
 * nullable, so a key missing from the JSON leaves its property null.
 */
package com.norrolio.reachmePlus.vcard.Model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class CountryCodeByIPResponse {

    @SerializedName("ip")
    @Expose
    var ip: String? = null

    @SerializedName("is_in_european_union")
    @Expose
    var isInEuropeanUnion: Boolean? = null

    @SerializedName("city")
    @Expose
    var city: String? = null

    @SerializedName("metro_code")
    @Expose
    var metroCode: String? = null

    @SerializedName("zip_code")
    @Expose
    var zipCode: String? = null

    @SerializedName("time_zone")
    @Expose
    var timeZone: String? = null

    /**
     * Latitude and longitude are Strings; Gson's String reading also accepts a JSON number, so
     * numeric coordinates arrive as their text.
     */
    @SerializedName("latitude")
    @Expose
    var latitude: String? = null

    @SerializedName("longitude")
    @Expose
    var longitude: String? = null

    @SerializedName("country_name")
    @Expose
    var countryName: String? = null

    @SerializedName("country_code")
    @Expose
    var countryCode: String? = null

    @SerializedName("region_name")
    @Expose
    var regionName: String? = null

    @SerializedName("region_code")
    @Expose
    var regionCode: String? = null

    @SerializedName("suspiciousFactors")
    @Expose
    var suspiciousFactors: SuspiciousFactors? = null

    @SerializedName("organisation")
    @Expose
    var organisation: String? = null

    @SerializedName("currency")
    @Expose
    var currency: String? = null

    @SerializedName("callingCode")
    @Expose
    var callingCode: String? = null

    @SerializedName("currencySymbol")
    @Expose
    var currencySymbol: String? = null

    @SerializedName("flagUrl")
    @Expose
    var flagUrl: String? = null

    @SerializedName("emojiFlag")
    @Expose
    var emojiFlag: String? = null

    @SerializedName("countryCapital")
    @Expose
    var countryCapital: String? = null

    /**
     * Filled from the nested suspiciousFactors object. Boolean? keeps an absent flag as null
     * rather than false, so callers can tell unknown apart from no.
     */
    inner class SuspiciousFactors {

        @SerializedName("isProxy")
        @Expose
        var isProxy: Boolean? = null

        @SerializedName("isSuspicious")
        @Expose
        var isSuspicious: Boolean? = null

        @SerializedName("isTorNode")
        @Expose
        var isTorNode: Boolean? = null

        @SerializedName("isSpam")
        @Expose
        var isSpam: Boolean? = null

    }
}
