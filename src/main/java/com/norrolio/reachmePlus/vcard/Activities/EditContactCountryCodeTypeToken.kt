/*
 * Gson type token preserving List<CountriesCodeResponse.Country?> for parsing a JSON country
 * array.
 */
package com.norrolio.reachmePlus.vcard.Activities

import com.google.gson.reflect.TypeToken
import com.norrolio.reachmePlus.vcard.Model.CountriesCodeResponse

class EditContactCountryCodeTypeToken : TypeToken<List<CountriesCodeResponse.Country?>?>()
