package com.norrolio.reachmePlus.vcard.recyclerview_index

/**
 * One letter of the fast-scroll index: word is the letter, position the list row of its first
 * item, isActive marks the letter under the finger.
 */
class AlphabetItem(var position: Int, var word: String, var isActive: Boolean)
