/*
 * Holds fixed strings for the network layer: OAuth pieces that are concatenated into an
 * authorization URL, client credentials, a workflow trigger URL and the main service base.
 */
package com.norrolio.reachmePlus.vcard.network

object Constants {
    /**
     * Ends with '?' so parameters can be appended. response_type begins with '&' and resource ends
     * with '=' to fit that concatenation.
     */
    const val auth_url =
        "https://login.microsoftonline.com/common/oauth2/authorize?"

    const val BASE_URL = "https://bcr1.intsig.net/"
    const val redirect_url = "https://callbackurl"
    const val Client_id = "YOUR_CLIENT_ID"
    const val Client_secret = "YOUR_CLIENT_SECRET"
    const val response_type = "&response_type=code"
    const val resource = "resource="

    const val visiting_card_url =
        "https://prod-48.westeurope.logic.azure.com:443/workflows/YOUR_WORKFLOW_ID/triggers/manual/paths/invoke?api-version=2016-06-01&sp=%2Ftriggers%2Fmanual%2Frun&sv=1.0&sig=YOUR_SIGNATURE"

    /**
     * The trailing '/' lets Retrofit resolve relative paths such as "gateway" beneath it.
     */
    const val main_base_url = "https://api.example/service/"
}
