/*
 * Applies a SearchGroupFragment pick to CardInfoFragment: it shows the string in spinnerGroup,
 * stores it as strGroupName and focuses the email field, ignoring pos.
 */
package com.norrolio.reachmePlus.vcard.fragments

internal class CountrySelectionListener(private val cardInfoFragment: CardInfoFragment) :
    SearchGroupFragment.ListenCountryModel {
    override fun getCountry(strCountry: String, pos: Int) {
        cardInfoFragment.spinnerGroup!!.setText(strCountry)
        cardInfoFragment.edtEmail!!.requestFocus()
        cardInfoFragment.strGroupName = strCountry
    }

}
