/*
 * Builds Retrofit instances for the app's remote services, one factory method per base URL. Every
 * method first builds an OkHttp client with the same settings, then wraps it in a Retrofit
 * instance that uses Gson for request and response bodies. The base URL is the only thing that
 * changes: a fixed login host, Constants.main_base_url, the CRM address saved in preferences, or
 * an IP lookup service. Nothing is cached, so each call makes a new client and replaces the shared
 * field.
 */
package com.norrolio.reachmePlus.vcard.network

import android.app.Activity
import android.content.Context
import com.norrolio.reachmePlus.vcard.R
import com.norrolio.reachmePlus.vcard.Utility.MyUtils
import java.net.Proxy
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {

    /**
     * Written by every factory method just before it returns it, so it always holds the instance
     * built by the latest call.
     */
    private lateinit var retrofit: Retrofit

    @JvmStatic
    fun getClient(activity: Activity): Retrofit {
        // Connect, read and write timeouts are 60 seconds each. With retries off, a failed
        // connection goes straight to the caller. NO_PROXY connects directly and ignores any
        // system proxy. Hosts.interceptor sees every request.
        val okHttpClient = OkHttpClient
            .Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .retryOnConnectionFailure(false)
            .proxy(Proxy.NO_PROXY)
            .addInterceptor(Hosts.interceptor)
            .build()
        // Base for the login host, which ApiInterface.getUser uses: its path starts with '/', so
        // it resolves from the host root.
        retrofit = Retrofit.Builder()
            .baseUrl(Hosts.url("https://login.microsoftonline.com"))
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient).build()
        return retrofit
    }


    @JvmStatic
    fun getClient(): Retrofit {

        val okHttpClient = OkHttpClient
            .Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .retryOnConnectionFailure(false)
            .proxy(Proxy.NO_PROXY)
            .addInterceptor(Hosts.interceptor)
            .build()

        // Same setup as newClient; both point at Constants.main_base_url, where relative paths
        // such as "gateway" are resolved.
        retrofit = Retrofit.Builder()
            .baseUrl(Hosts.url(Constants.main_base_url))
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient).build()

        return retrofit
    }

    @JvmStatic
    fun newClient(activity: Activity): Retrofit {
        val okHttpClient = OkHttpClient
            .Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .retryOnConnectionFailure(false)
            .proxy(Proxy.NO_PROXY)
            .addInterceptor(Hosts.interceptor)
            .build()

        // Produces the same configuration as the no-argument getClient.
        retrofit = Retrofit.Builder()
            .baseUrl(Hosts.url(Constants.main_base_url))
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient).build()

        return retrofit
    }

    // Base URL is the CRM address stored in shared preferences
    @JvmStatic
    fun getClient1(context: Context): Retrofit {

        val okHttpClient = OkHttpClient
            .Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .retryOnConnectionFailure(false)
            .proxy(Proxy.NO_PROXY)
            .addInterceptor(Hosts.interceptor)
            .build()

        // Retrofit throws IllegalArgumentException if the stored value is not a valid HTTP(S) URL
        // or its path does not end with '/'. That includes the "" default used when the preference
        // is missing.
        retrofit = Retrofit.Builder()
            .baseUrl(
                MyUtils.getPref(
                    context,
                    context.resources.getString(R.string.sharedpreference_crmUrl), ""
                )
            )
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient).build()

        return retrofit
    }

    @JvmStatic
    fun getClientCountryCodeByIp(): Retrofit {

        val okHttpClient = OkHttpClient
            .Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .retryOnConnectionFailure(false)
            .proxy(Proxy.NO_PROXY)
            .addInterceptor(Hosts.interceptor)
            .build()
        // ApiInterface's "{ip}" path is relative, so a call with ip = x requests x under this base
        // path.
        retrofit = Retrofit.Builder()
            .baseUrl(Hosts.url("https://ip-api.io/json/"))
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient).build()
        return retrofit
    }
}
