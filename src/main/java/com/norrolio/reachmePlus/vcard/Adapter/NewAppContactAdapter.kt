/*
 * Declares NewAppContactAdapter as a class with no body, members or constructor parameters.
 */
package com.norrolio.reachmePlus.vcard.Adapter

class NewAppContactAdapter
