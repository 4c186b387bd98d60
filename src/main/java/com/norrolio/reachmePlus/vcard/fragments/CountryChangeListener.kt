/*
 * Handles a group choice from SearchGroupFragment by updating LogFragment's group label and
 * rebuilding its list from the database. The value "All" shows every contact. Any other value
 * shows only contacts whose columnGroupName equals that value exactly, case-sensitively.
 */
package com.norrolio.reachmePlus.vcard.fragments

import com.norrolio.reachmePlus.vcard.Model.ContactDetails

class CountryChangeListener(
        val logFragment: LogFragment
        ) : SearchGroupFragment.ListenCountryModel {
    override fun getCountry(strCountry: String, pos: Int) {
        logFragment.txtGroupName!!.setText(strCountry)
        logFragment.strGroupName = strCountry
        if (strCountry.equals("All")) {
            (logFragment.contactDetails as MutableList).clear()
            logFragment.contactDetails = logFragment.databaseHelper!!.allConactsDetails
            logFragment.setLogAdapter(logFragment.contactDetails)
        } else {
            val arrFilItem: MutableList<ContactDetails> = ArrayList<ContactDetails>()


            (logFragment.contactDetails as MutableList).clear()
            // The filter below reads strGroupName rather than strCountry, so the assignment of
            // strGroupName above must stay before this loop.
            logFragment.contactDetails = logFragment.databaseHelper!!.allConactsDetails
            for (i in 0 until logFragment.contactDetails!!.size) {
                if (logFragment.contactDetails!![i].columnGroupName
                        .equals(logFragment.strGroupName)
                ) {
                    arrFilItem.add((logFragment.contactDetails!![i]))
                }
            }
            logFragment.setLogAdapter(arrFilItem)

        }
    }
}
