/*
 * Gson type token keeping the List<CountriesCodeResponse.Country?> type for parsing a JSON array.
 */
package com.norrolio.reachmePlus.vcard.Activities

import com.google.gson.reflect.TypeToken
import com.norrolio.reachmePlus.vcard.Model.CountriesCodeResponse

class AddContactCountryCodeTypeToken : TypeToken<List<CountriesCodeResponse.Country?>?>()
