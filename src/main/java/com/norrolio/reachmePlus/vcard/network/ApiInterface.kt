/*
 * Declares the Retrofit endpoints the app calls. It is meant for clients built by ApiClient. Each
 * method returns a Call that the caller must run. Annotations decide how each path combines with
 * the base URL. Many methods post to the same "gateway" path, and only the request body type tells
 * them apart.
 */
package com.norrolio.reachmePlus.vcard.network

import com.norrolio.reachmePlus.vcard.Model.AuthResp
import com.norrolio.reachmePlus.vcard.Model.BackupDataReq
import com.norrolio.reachmePlus.vcard.Model.CRMRequest
import com.norrolio.reachmePlus.vcard.Model.CRMSearchRes
import com.norrolio.reachmePlus.vcard.Model.CardInfo
import com.norrolio.reachmePlus.vcard.Model.CheckwaRequest
import com.norrolio.reachmePlus.vcard.Model.CheckwaResponse
import com.norrolio.reachmePlus.vcard.Model.CountriesCodeResponse
import com.norrolio.reachmePlus.vcard.Model.CountryCodeByIPResponse
import com.norrolio.reachmePlus.vcard.Model.DidYouKnowRes
import com.norrolio.reachmePlus.vcard.Model.EnterpriseExportContactsResponse
import com.norrolio.reachmePlus.vcard.Model.ExportContactReq
import com.norrolio.reachmePlus.vcard.Model.ForceUpdateReq
import com.norrolio.reachmePlus.vcard.Model.LastUpdatedDateReq
import com.norrolio.reachmePlus.vcard.Model.LastUpdatedDateRes
import com.norrolio.reachmePlus.vcard.Model.LoginRes
import com.norrolio.reachmePlus.vcard.Model.OTPResponse
import com.norrolio.reachmePlus.vcard.Model.RestoreDataRes
import java.util.HashMap
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.QueryMap
import retrofit2.http.Url

interface ApiInterface {

    /**
     * The body is sent form-encoded from the map's entries. The leading '/' drops any path in the
     * base URL.
     */
    @FormUrlEncoded
    @POST("/common/oauth2/token")
    fun getUser(
        @FieldMap hashMap: HashMap<String, String>
    ): Call<AuthResp>


    /**
     * The token goes out as the Authorization header exactly as given, so the caller adds any
     * scheme prefix. encoded = true sends query values without escaping, so they must already be
     * URL-encoded.
     */
    @GET("api/data/v9.2/contacts/")
    fun getContact(
        @Header("Authorization") access_token: String,
        @QueryMap(encoded = true) queryString: HashMap<String, String>
    ): Call<CRMSearchRes>

    @POST()
    fun crmFectchContact(@Body hashMap: CRMRequest, @Url crmUrl: String): Call<List<CRMSearchRes>>

    /**
     * Same as crmFectchContact, but the response body is dropped and only the status is available.
     */
    @POST()
    fun crmConnectFectchAndAddContact(
        @Body hashMap: CRMRequest, @Url crmUrl: String
    ): Call<Void>

    /**
     * Uses the same header rules as getContact. Void means success is judged by status code alone.
     */
    @POST("api/data/v9.2/contacts")
    fun addContact(
        @Header("Authorization") access_token: String,
        @Body hashMap: HashMap<String, String>
    ): Call<Void>

    /**
     * Uploads one file part as multipart/form-data, to "cardscan" relative to the base URL.
     */
    @Multipart
    @POST("cardscan")
    fun submitDocuments(
        @Part filePart: MultipartBody.Part
    ): Call<CardInfo>

    /**
     * An absolute URL overrides the base URL, so this works from any client.
     */
    @POST("https://api.example/service/")
    fun getOTPCode(@Body request: ForceUpdateReq): Call<OTPResponse>

    /**
     * Relative path, so it resolves against the client's base path.
     */
    @POST("gateway")
    fun getCountryCode(@Body request: ForceUpdateReq): Call<CountriesCodeResponse>

    /**
     * Absolute URL, independent of the client's base.
     */
    @POST("https://webservice.checkwa.com/")
    fun onWhatsappMobilenoCheck(@Body request: CheckwaRequest): Call<CheckwaResponse>

    /**
     * Like restoreData, this accepts a LastUpdatedDateReq, and the body is nullable.
     */
    @POST("gateway")
    fun getLastUpdateDate(@Body request: LastUpdatedDateReq?): Call<LastUpdatedDateRes>

    @POST("gateway")
    fun restoreData(@Body request: LastUpdatedDateReq?): Call<RestoreDataRes>

    /**
     * The reply body is discarded, and success shows only in the status code.
     */
    @POST("gateway")
    fun backupData(@Body request: BackupDataReq?): Call<Void>


    /**
     * Sends the whole list as one JSON array.
     */
    @POST("exportcontacts")
    fun exportContacts(@Body request: List<ExportContactReq>?): Call<Void>?


    @POST("gateway")
    fun login(@Body request: ForceUpdateReq?): Call<LoginRes?>?


    @POST("gateway")
    fun forceUpdate(@Body request: ForceUpdateReq?): Call<Void>?


    @POST("gateway")
    fun didYouKnow(@Body request: ForceUpdateReq?): Call<DidYouKnowRes>?

    @GET("{ip}")
    fun getCountryCode(@Path("ip") ip: String?): Call<CountryCodeByIPResponse?>?


    @GET("https://wrapper.example/getallurl")
    fun EnterpriseExportContacts(): Call<EnterpriseExportContactsResponse?>?

}
