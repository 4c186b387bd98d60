/*
 * Groups an optional list of ContactDetails under a mutable title.
 */
package com.norrolio.reachmePlus.vcard.Model

class AppGroupName(
    var itemTitle: String, var subItemList: List<ContactDetails>?)
