/*
 * Holds a note's id and type, both mutable and empty by default.
 */
package com.norrolio.reachmePlus.vcard.Model

data class vcardNote( var id: String = "",
                      var type: String = "")
