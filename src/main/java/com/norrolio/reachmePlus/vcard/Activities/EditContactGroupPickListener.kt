/*
 * Puts the group picked in SearchGroupFragment into the edit screen's group field and
 * strGroupName, leaving focus where it is.
 */
package com.norrolio.reachmePlus.vcard.Activities

import com.norrolio.reachmePlus.vcard.fragments.SearchGroupFragment

class EditContactGroupPickListener(private val activity: EditContactActivity) : SearchGroupFragment.ListenCountryModel {
    override fun getCountry(strCountry: String, pos: Int) {
        activity.spinnerGroup!!.text = strCountry
        activity.strGroupName = strCountry
    }

}
