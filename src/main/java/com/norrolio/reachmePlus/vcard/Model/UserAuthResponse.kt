/*
 * Carries the token set from an authentication reply and lets it move between Android components
 * as a Parcelable. writeToParcel writes the seven strings in constructor order, and
 * CREATOR.createFromParcel reads them back in that same order. Adding, removing or reordering a
 * property therefore means changing both places together.
 */
package com.norrolio.reachmePlus.vcard.Model

import android.os.Parcel
import android.os.Parcelable

data class UserAuthResponse(val token_type:String,
                       val id_token:String,
                       val expires_in:String,
                       val expires_on:String,
                       val ext_expires_in:String,
                       val access_token:String, val refresh_token:String): Parcelable{
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(token_type);
        out.writeString(id_token);
        out.writeString(expires_in);
        out.writeString(expires_on);
        out.writeString(ext_expires_in);
        out.writeString(access_token);
        out.writeString(refresh_token);
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<UserAuthResponse> = object : Parcelable.Creator<UserAuthResponse> {
            override fun createFromParcel(parcel: Parcel): UserAuthResponse {
                // Each readString is non-null asserted because the constructor takes only non-null
                // strings, and writeToParcel only ever writes those values.
                val info = UserAuthResponse(parcel.readString()!!, parcel.readString()!!,
                        parcel.readString()!!,parcel.readString()!!, parcel.readString()!!, parcel.readString()!!,parcel.readString()!!)
                return info;
            }

            override fun newArray(size: Int): Array<UserAuthResponse?> {
                return arrayOfNulls(size);
            }


        }
    }
}
