/*
 * Renews the access token with an OAuth refresh_token grant. getAccessToken sends the stored
 * refresh token and the client credentials through ApiInterface.getUser. On HTTP 200 it saves the
 * new access token, refresh token, expiry, a logged-in flag and the token's name claim via
 * MyUtils. The outcome reaches the caller only through the callback, after the request completes.
 * No network, a non-200 code, a thrown exception or a transport failure each report false.
 */
package com.norrolio.reachmePlus.vcard.Utility

import android.app.Activity
import android.content.Context
import android.util.Log
import android.widget.Toast

import com.auth0.android.jwt.JWT
import com.norrolio.reachmePlus.vcard.Model.AuthResp
import com.norrolio.reachmePlus.vcard.R
import com.norrolio.reachmePlus.vcard.network.ApiClient
import com.norrolio.reachmePlus.vcard.network.ApiInterface

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

 /**
  * Needs a Context for preferences, strings and toasts, and an Activity, which is handed to
  * ApiClient.getClient.
  */
 class GenerateToken(private var context: Context, private var activity: Activity) {


     fun getAccessToken(callback: (Boolean) -> Unit){

        // Without a network it shows a toast and reports false at once, with no request made.
        if (MyUtils.isNetworkAvailable(context)) {
            try {
                val refresh_token=MyUtils.getPref(context,context.resources.getString(R.string.sharedpreference_refresh_token),"")

                val params: HashMap<String, String> = HashMap<String, String>()
                params["client_id"] = "YOUR_CLIENT_ID"
                params["client_secret"]= "YOUR_CLIENT_SECRET"
                params["grant_type"]= "refresh_token"
                params["refresh_token"]=refresh_token

                // If getClient yields null, the safe calls skip the request and the callback is
                // not invoked.
                val apiInterface: ApiInterface? = ApiClient.getClient(activity)?.create(ApiInterface::class.java)
                apiInterface?.getUser(params)?.enqueue(object : Callback<AuthResp?> {
                    override fun onResponse(
                        call: Call<AuthResp?>,
                        response: Response<AuthResp?>
                    ) {
                        try {
                            // Only status 200 counts as success; any other code, including other
                            // 2xx codes, reports false.
                            if (response.code() == 200) {

                                val  access_token=response.body()?.access_token
                                val   refresh_token=response.body()?.refresh_token

                                val   expires_on=response.body()?.expires_on
                                MyUtils.savePref(context,context.resources.getString(R.string.sharedpreference_token),access_token)
                                // The returned refresh_token replaces the stored one, so the next
                                // call sends the new value.
                                MyUtils.savePref(context,context.resources.getString(R.string.sharedpreference_refresh_token),refresh_token)
                                MyUtils.savePref(context,context.resources.getString(R.string.sharedpreference_expiry_time),expires_on)
                                MyUtils.savePref(context,context.resources.getString(R.string.sharedpreference_isLoggedIn),"true")

                                // A null body or token makes !! throw, and the catch below then
                                // reports false after the saves above have already run.
                                val jwt = JWT(response.body()?.access_token!!)
                                // The name claim is stored under the account id key; asString
                                // gives null when the claim is absent.
                                val username = jwt.getClaim("name").asString()
                                jwt.getClaim("appid").asString()
                                jwt.getClaim("oid").asString()

                                MyUtils.savePref(context,context.resources.getString(R.string.sharedpreference_account_id),username)

                                callback.invoke(true)
                            } else {
                                callback.invoke(false)

                            }
                        } catch (e: java.lang.Exception) {

                            e.printStackTrace()
                            callback.invoke(false)

                        }
                    }

                    override fun onFailure(
                        call: Call<AuthResp?>,
                        t: Throwable
                    ) {
                        // Reached for transport errors such as timeouts or unreachable hosts; HTTP
                        // error codes arrive in onResponse instead.
                        Log.e("onFailure", t.message.toString())
                        callback.invoke(false)
                    }
                })
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                callback.invoke(false)
            }
        } else {
            Toast.makeText(context, context.getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show()
            callback.invoke(false)
        }
    }

}
