package com.norrolio.reachmePlus.vcard.network

import okhttp3.Interceptor

/**
 * The one setting for outside hosts. When the system property "reachme.server" is set (for example
 * "http://127.0.0.1:8765"), an address "https://HOST/PATH?Q" (or http) becomes
 * "<setting>/HOST/PATH?Q"; otherwise every address is used as it is.
 */
object Hosts {

    @JvmStatic
    fun url(address: String): String {
        val server = System.getProperty("reachme.server") ?: return address
        val base = server.trimEnd('/')
        if (base.isEmpty() || address.startsWith(base)) return address
        val match = Regex("^https?://(.*)$", RegexOption.IGNORE_CASE).find(address) ?: return address
        val rest = match.groupValues[1]
        // "https://HOST" and "https://HOST/" are the same address; the slash keeps HOST a
        // directory, so Retrofit accepts the result as a base URL.
        val end = rest.indexOfFirst { it == '/' || it == '?' || it == '#' }
        val path = when {
            end < 0 -> "$rest/"
            rest[end] != '/' -> rest.substring(0, end) + "/" + rest.substring(end)
            else -> rest
        }
        return "$base/$path"
    }

    /**
     * Rewrites each request's URL like url(), for the absolute addresses in ApiInterface.
     */
    @JvmField
    val interceptor = Interceptor { chain ->
        val request = chain.request()
        val address = request.url().toString()
        val target = url(address)
        chain.proceed(if (target == address) request else request.newBuilder().url(target).build())
    }
}
