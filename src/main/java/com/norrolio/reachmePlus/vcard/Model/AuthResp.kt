/*
 * Holds a token response deserialized by Gson, where each @SerializedName maps a JSON key to a
 * nullable String property, and carries it between Android components as a Parcelable.
 * writeToParcel and CREATOR.createFromParcel move all twelve values by position, so the two must
 * list the fields in the same order.
 */
package com.norrolio.reachmePlus.vcard.Model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AuthResp(
    @Expose
    @SerializedName(value = "token_type")
    var token_type:String?=null,
    @Expose
    @SerializedName(value = "scope")
    var scope:String?=null,
    @Expose
    @SerializedName(value = "expires_in")
    var expires_in:String?=null,
    @Expose
    @SerializedName(value = "ext_expires_in")
    var ext_expires_in:String?=null,
    @Expose
    @SerializedName(value = "expires_on")
    var expires_on:String?=null,
    @Expose
    @SerializedName(value = "not_before")
    var not_before:String?=null,
    @Expose
    @SerializedName(value = "resource")
    var resource:String?=null,
    @Expose
    @SerializedName(value = "pwd_exp")
    var pwd_exp:String?=null,
    @Expose
    @SerializedName(value = "pwd_url")
    var pwd_url:String?=null,
    @Expose
    @SerializedName(value = "access_token")
    var access_token:String?=null,
    @Expose
    @SerializedName(value = "id_token")
    var id_token:String?=null,
    @Expose
    @SerializedName(value = "refresh_token")
    var refresh_token:String?=null
):Parcelable{
    /**
     * A Parcel keeps no field names, only positions; inserting a property here without the
     * matching readString in createFromParcel shifts every later value, e.g. access_token would be
     * read back into id_token.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(token_type)
        parcel.writeString(scope)
        parcel.writeString(expires_in)
        parcel.writeString(ext_expires_in)
        parcel.writeString(expires_on)
        parcel.writeString(not_before)
        parcel.writeString(resource)
        parcel.writeString(pwd_exp)
        parcel.writeString(pwd_url)
        parcel.writeString(access_token)
        parcel.writeString(id_token)
        parcel.writeString(refresh_token)
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
      return 0
    }

    /**
     * Naming the companion CREATOR gives the JVM class the static CREATOR field that Android looks
     * up to rebuild instances.
     */
    companion object CREATOR : Parcelable.Creator<AuthResp> {
        // Reads the fields in the same order writeToParcel writes them
        override fun createFromParcel(parcel: Parcel): AuthResp {
            return AuthResp(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
                parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(),
                parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString())
        }

        /**
         * Used by the platform when reading arrays; every slot starts null until filled.
         */
        override fun newArray(size: Int): Array<AuthResp?> {
            return arrayOfNulls(size)
        }
    }
}
