/*
 * Checks the rules of the app's two local stores. DatabaseHelper saves contacts under their mobile
 * number with the punctuation stripped, replacing any earlier row with the same digits. It also
 * keeps groups whose renames carry their contacts and whose counts come out as "name (n)".
 * DatabasehelperNote runs raw SQL that the caller supplies, including the table creation, and
 * reads results back through a cursor.
 */
package com.norrolio.reachmePlus.vcard

import org.robolectric.RuntimeEnvironment
import com.norrolio.reachmePlus.vcard.Model.ContactDetails
import com.norrolio.reachmePlus.vcard.database.DatabaseHelper
import com.norrolio.reachmePlus.vcard.database.DatabasehelperNote
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules of the app's two local stores. */
@RunWith(RobolectricTestRunner::class)
class StorageRulesTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * The email is built from the name, so each contact is distinct apart from its number.
     */
    private fun contact(name: String, mobile: String) =
        ContactDetails().apply { this.name = name; mobileNo = mobile; email = "$name@x.example" }

    @Test
    fun contactSaveIsKeyedByTheStrippedMobileNumber() {
        val db = DatabaseHelper(context)
        // The stored number is "919876543210": only the digits of "+91 (98765)-43210" are kept. A
        // positive return is the new row's id.
        assertTrue(db.insertContact(contact("Asha", "+91 (98765)-43210"), "Family") > 0)
        // Same digits as the first save, so this replaces that row, and the name and group come
        // from this call.
        db.insertContact(contact("Asha Rao", "919876543210"), "Work")
        db.insertContact(contact("Ben", "14155550123"), "Work")

        val all = db.allContacts
        // Two contacts remain: the replaced one and a third with a different number.
        assertEquals(2, all.size)
        val asha = all.single { it.mobileNo == "919876543210" }
        assertEquals("Asha Rao", asha.name)
        assertEquals("Work", asha.columnGroupName)
        assertEquals(asha.id.toString(), db.getContactId("919876543210"))
        // An unknown number gives the text "0", not null.
        assertEquals("0", db.getContactId("000"))
        assertTrue(db.deleteContact(asha.id))
        assertEquals(1, db.getContactCount())
    }

    @Test
    fun groupsAreAddedRenamedWithTheirContactsCountedAndDeleted() {
        val db = DatabaseHelper(context)
        assertTrue(db.addGroup("Family") > 0)
        // Adding a name that already exists returns -1 and adds nothing.
        assertEquals(-1L, db.addGroup("Family"))
        db.addGroup("Work")
        db.insertContact(contact("Asha", "111"), "Family")
        db.insertContact(contact("Ben", "222"), "Family")
        assertEquals(listOf("Family (2)", "Work (0)"), db.getGroupWiseCount1())

        // Renaming also moves the group's contacts, so the count stays with the new name.
        db.UpdateGroup("Family", "Home")
        assertEquals(listOf("Home (2)", "Work (0)"), db.getGroupWiseCount1())
        assertTrue(db.allContacts.all { it.columnGroupName == "Home" })
        // A contact saved without a group is counted in neither listed group.
        db.insertContact(contact("Cy", "333"))
        assertEquals(listOf("Home (2)", "Work (0)"), db.getGroupWiseCount1())

        assertTrue(db.deleteGroup("Work"))
        assertEquals(1, db.groupCount)
    }

    @Test
    fun notesAndRemindersAreStoredPerContact() {
        // The arguments are the database name, a null cursor factory and version 1. The table is
        // created below with raw SQL.
        val notes = DatabasehelperNote(context, "NotesDb", null, 1)
        notes.query("Create table if not exists tblNotes(ID INTEGER PRIMARY KEY AUTOINCREMENT,NoteDate varchar,NoteComments varchar,ContactId varchar,vchMobileNo varchar)")
        notes.query("Insert into tblNotes(NoteDate,NoteComments,ContactId,vchMobileNo) values('01/02/2026','First call','5','111')")
        notes.query("Insert into tblNotes(NoteDate,NoteComments,ContactId,vchMobileNo) values('02/02/2026','Sent offer','5','111')")
        // Ordering by ID descending returns the most recently inserted note first.
        val cursor = notes.querydata("Select NoteComments from tblNotes where vchMobileNo='111' order by ID desc")
        // Reads column 0 of each row until moveToNext returns false, which ends the sequence.
        val read = generateSequence { if (cursor.moveToNext()) cursor.getString(0) else null }.toList()
        cursor.close()
        assertEquals(listOf("Sent offer", "First call"), read)
    }
}
