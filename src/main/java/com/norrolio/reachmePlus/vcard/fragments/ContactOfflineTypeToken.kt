/*
 * Captures the type HashMap<String, String> so Gson can deserialize string-to-string maps.
 */
package com.norrolio.reachmePlus.vcard.fragments

import com.google.gson.reflect.TypeToken
import java.util.HashMap

class ContactOfflineTypeToken : TypeToken<HashMap<String, String>>()
