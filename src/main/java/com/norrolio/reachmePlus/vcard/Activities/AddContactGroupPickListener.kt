/*
 * Receives the group chosen in SearchGroupFragment, shows its name in the add-contact group field,
 * stores it as strGroupName and moves focus to the email field.
 */
package com.norrolio.reachmePlus.vcard.Activities

import com.norrolio.reachmePlus.vcard.fragments.SearchGroupFragment

class AddContactGroupPickListener(private val activity: AddContactActivity) : SearchGroupFragment.ListenCountryModel {
    override fun getCountry(strCountry: String, pos: Int) {
        activity.spinnerGroup!!.text = strCountry
        activity.edtEmail!!.requestFocus()
        activity.strGroupName = strCountry
    }

}
