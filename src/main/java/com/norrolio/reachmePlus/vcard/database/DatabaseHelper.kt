/*
 * Stores contacts, contact groups and a single "my QR" record in a local SQLite database through
 * SQLiteOpenHelper, and also looks numbers up in the device address book. Phone numbers are
 * stripped of brackets, dashes, spaces and "+" before they are written or matched. The mobileNo
 * column therefore acts as the lookup key for most contact writes, while id is used only by
 * updateContact(contact, groupName) and deleteContact. Groups live in their own table and are
 * linked to contacts only by the groupName text, so renaming or counting a group touches both
 * tables. Most methods open the database, run their statements and close it; the helper reopens it
 * on the next call.
 */
package com.norrolio.reachmePlus.vcard.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.net.Uri
import android.provider.ContactsContract
import android.util.Log
import android.widget.Toast

import com.norrolio.reachmePlus.vcard.Model.ContactDetails

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar

/**
 * The Context serves both the SQLiteOpenHelper constructor and the Toast messages shown by
 * addGroup and UpdateGroup, so those two methods need a thread that can show a Toast, normally the
 * main thread.
 */
class DatabaseHelper(private val mContext: Context) : SQLiteOpenHelper(mContext, DATABASE_NAME, null, DATABASE_VERSION) {

    /**
     * Runs only when the database file does not exist yet. contact_groups uses groupName as its
     * primary key, so a second insert of the same name fails. contact_details has no unique
     * constraint on mobileNo; one row per number holds only as far as the update-then-insert
     * methods keep it.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE contact_groups(groupName  TEXT PRIMARY KEY);")
        db.execSQL(
            "CREATE TABLE contact_details(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,mobileNo TEXT,email TEXT,address TEXT," +
                "title TEXT,organisation TEXT,webAddress TEXT," +
                "timestamp TEXT,groupName  TEXT,profileImage  TEXT,designation  TEXT,city  TEXT,state  TEXT,country  TEXT,countrycode  TEXT," +
                "countryflag  TEXT,pincode  TEXT,street  TEXT,note  TEXT,email2  TEXT,email3  TEXT,telephone2  TEXT," +
                "workWebsite  TEXT,personalWebsite  TEXT,homeStreet  TEXT,homeCity  TEXT,homeState  TEXT,homeZip  TEXT,homeCountry  TEXT)"
        )

        // my_qr_details is keyed by the text mobileno_id, and insertMyQRDetails always uses "1",
        // so this class keeps at most one row here. timestamp is filled with local time when a row
        // is inserted.
        db.execSQL(
            "CREATE TABLE my_qr_details(mobileno_id TEXT PRIMARY KEY ,details TEXT," +
                "mobileNo TEXT,timestamp DATETIME DEFAULT (datetime('now','localtime')))"
        )
    }

    /**
     * Runs when DATABASE_VERSION is higher than the version stored in the file. Every table is
     * dropped and rebuilt, so all saved contacts, groups and QR data are lost on such an upgrade.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // on upgrade drop older tables
        db.execSQL("DROP TABLE IF EXISTS contact_groups")
        db.execSQL("DROP TABLE IF EXISTS contact_details")
        db.execSQL("DROP TABLE IF EXISTS my_qr_details")

        // create new tables
        onCreate(db)
    }

    /**
     * Both ALTER statements sit in one try, so if the first throws because countrycode already
     * exists, the second is never tried. On a table built by onCreate both columns already exist,
     * and the call changes nothing.
     */
    fun onAlter() {

        try {
            // adds the country columns; fails silently if they already exist
            val db = this.writableDatabase
            db.execSQL(
                "ALTER TABLE contact_details ADD " +
                    "countrycode varchar DEFAULT 0"
            )
            db.execSQL("ALTER TABLE contact_details ADD countryflag varchar DEFAULT 0")
        } catch (e: Exception) {
        }
    }
    /**
     * Upsert keyed on the stripped number. It first writes name and groupName to every row with
     * that number, and only when no row matched does it insert a new row. The result is either the
     * updated row count or the new row id, or -1 if the insert fails, so callers cannot tell the
     * two cases apart by value alone.
     */
    fun insertContact(contact: ContactDetails): Long {
        val db = this.writableDatabase
        // Example: "+1 (555) 123-4567" becomes "15551234567". The !! throws when the contact has
        // no mobile number.
        val mobileNo = contact.mobileNo!!.replace("(", "").replace(")", "")
            .replace("-", "").replace(" ", "").replace("+", "")
        val values = ContentValues()
        values.put("name", contact.name)
        values.put("groupName", contact.columnGroupName)

        values.putAll(values)
        var rowInserted =
            db.update("contact_details", values, "mobileNo = ?", arrayOf(mobileNo)).toLong()
        if (rowInserted == 0L) {
            // mobileNo is added only on the insert path; on the update path the matched rows
            // already hold this value.
            values.put("mobileNo", mobileNo)
            rowInserted = db.insert("contact_details", null, values)
        }
        db.close()
        return rowInserted
    }

    /**
     * Matches on the stripped number and stores mobileNo in that stripped form. The column has no
     * unique constraint, so every row with that number is changed.
     */
    fun updateContact(name: String?, mobileNo: String): Boolean {
        val db = this.writableDatabase
        val strippedMobileNo = mobileNo.replace("(", "").replace(")", "")
            .replace("-", "").replace(" ", "").replace("+", "")
        val values = ContentValues()
        values.put("name", name)
        values.put("mobileNo", strippedMobileNo)

        values.putAll(values)
        val status = db.update("contact_details", values, "mobileNo = ?", arrayOf(strippedMobileNo)) > 0
        db.close()
        return status
    }

    /**
     * Matches rows on the stripped old number but writes newmobileNo exactly as passed, without
     * stripping. Later lookups by stripped number find the row only if the caller already
     * normalised the new number. Returns true when at least one row changed.
     */
    fun updateMobileContact(name: String?, mobileNo: String, newmobileNo: String?): Boolean {
        val db = this.writableDatabase
        val strippedMobileNo = mobileNo.replace("(", "").replace(")", "")
                .replace("-", "").replace(" ", "").replace("+", "")
        val values = ContentValues()
        values.put("name", name)
        values.put("mobileNo", newmobileNo)

        values.putAll(values)
        val status = db.update("contact_details", values, "mobileNo = ?", arrayOf(strippedMobileNo)) > 0
        db.close()
        return status
    }
    /**
     * Full upsert of a ContactDetails under the given group, keyed on the stripped number like the
     * two-argument insertContact. All rows with that number are overwritten field by field, and a
     * new row is inserted only when none matched. Returns the changed row count or the new row id,
     * or -1 if the insert fails.
     */
    fun insertContact(contact: ContactDetails, groupName: String?): Long {
        val db = this.writableDatabase
        val mobileNo = contact.mobileNo!!.replace("(", "").replace(")", "")
            .replace("-", "").replace(" ", "").replace("+", "")

        val calendar = Calendar.getInstance()
        // SimpleDateFormat without a Locale uses the device default locale, so the month
        // abbreviation follows the user's language setting.
        val dateFormat = SimpleDateFormat("dd MMM")
        val date1 = dateFormat.format(calendar.time)

        val values = ContentValues()
        values.put("name", contact.name)
        values.put("groupName", groupName)
        values.put("profileImage", contact.profileImagePath)
        values.put("timestamp", date1)
        values.put("email", contact.email)
        values.put("address", contact.address)
        values.put("title", contact.title)
        values.put("organisation", contact.organisation)
        values.put("webAddress", contact.webAddress)
        values.put("timestamp", contact.timestamp)
        values.put("designation", contact.designation)
        values.put("city", contact.city)
        values.put("state", contact.state)
        values.put("country", contact.country)
        values.put("countrycode", contact.country_code)
        values.put("countryflag", contact.country_flag)
        values.put("pincode", contact.pincode)
        values.put("street", contact.street)
        values.put("note", contact.note)
        values.put("email2", contact.email2)
        values.put("email3", contact.email3)
        values.put("telephone2", contact.telephone2)
        values.put("personalWebsite", contact.personalWebsite)
        values.put("workWebsite", contact.workWebsite)
        values.put("homeStreet", contact.homeStreet)
        values.put("homeCity", contact.homeCity)
        values.put("homeState", contact.homeState)
        values.put("homeZip", contact.homeZip)
        values.put("homeCountry", contact.homeCountry)
        values.putAll(values)
        var rowInserted =
            db.update("contact_details", values, "mobileNo = ?", arrayOf(mobileNo)).toLong()
        if (rowInserted == 0L) {
            values.put("mobileNo", mobileNo)
            rowInserted = db.insert("contact_details", null, values)
        }
        db.close()
        return rowInserted
    }

    /**
     * Updates only the row whose id equals contact.id, so unlike the number-keyed methods it can
     * change the stored mobileNo; it writes the stripped form. AUTOINCREMENT ids start at 1, so an
     * id of 0 never matches, and the method then returns false.
     */
    fun updateContact(contact: ContactDetails, groupName: String?): Boolean {
        val db = this.writableDatabase
        val mobileNo = contact.mobileNo!!.replace("(", "").replace(")", "")
            .replace("-", "").replace(" ", "").replace("+", "")

        val calendar = Calendar.getInstance()
        val dateFormat = SimpleDateFormat("dd MMM")
        val date1 = dateFormat.format(calendar.time)

        val values = ContentValues()
        values.put("name", contact.name)
        values.put("groupName", groupName)
        values.put("profileImage", contact.profileImagePath)
        values.put("timestamp", date1)
        values.put("mobileNo", mobileNo)
        values.put("email", contact.email)
        values.put("address", contact.address)
        values.put("title", contact.title)
        values.put("organisation", contact.organisation)
        values.put("webAddress", contact.webAddress)
        values.put("timestamp", contact.timestamp)
        values.put("designation", contact.designation)
        values.put("city", contact.city)
        values.put("state", contact.state)
        values.put("country", contact.country)
        values.put("countrycode", contact.country_code)
        values.put("countryflag", contact.country_flag)
        values.put("pincode", contact.pincode)
        values.put("street", contact.street)
        values.put("note", contact.note)
        values.put("email2", contact.email2)
        values.put("email3", contact.email3)
        values.put("telephone2", contact.telephone2)
        values.put("personalWebsite", contact.personalWebsite)
        values.put("workWebsite", contact.workWebsite)
        values.put("homeStreet", contact.homeStreet)
        values.put("homeCity", contact.homeCity)
        values.put("homeState", contact.homeState)
        values.put("homeZip", contact.homeZip)
        values.put("homeCountry", contact.homeCountry)
        values.putAll(values)
        val status = db.update("contact_details", values, "id = " + contact.id, null) > 0
        db.close()
        return status
    }

    /**
     * Keeps a single QR record: it updates the row with mobileno_id 1 and inserts that row only
     * when it is missing. Unlike the contact methods, stripping keeps the "+", so "+1 (555) 123"
     * is stored as "+1555123". Returns the updated row count or the new row id.
     */
    fun insertMyQRDetails(contact: ContactDetails): Long {
        val mobileNo = contact.myQrMobileNo!!.replace("(", "").replace(")", "")
            .replace("-", "").replace(" ", "")

        val db = this.writableDatabase
        val values = ContentValues()
        values.put("details", contact.myQrDetails)
        values.put("mobileNo", mobileNo)
        values.putAll(values)
        // An update leaves timestamp unchanged, so it keeps the time of the first insert;
        // myQrDetails sorts on that column.
        var rowInserted = db.update("my_qr_details", values, "mobileno_id = 1", null).toLong()
        if (rowInserted == 0L) {
            values.put("mobileno_id", "1")
            rowInserted = db.insert("my_qr_details", null, values)
        }

        db.close()
        return rowInserted
    }

    /**
     * Clears all contacts and groups by dropping both tables and recreating them with the same
     * schema as onCreate; my_qr_details is left as it is. An SQLException is printed and
     * swallowed, so the caller gets no signal of failure.
     */
    fun deleteAndCreateContactTable() {
        val db = this.writableDatabase
        try {
            db.execSQL("DROP TABLE IF EXISTS contact_details")
            db.execSQL(
                "CREATE TABLE contact_details(id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,mobileNo TEXT,email TEXT,address TEXT," +
                    "title TEXT,organisation TEXT,webAddress TEXT," +
                    "timestamp TEXT,groupName  TEXT,profileImage  TEXT,designation  TEXT,city  TEXT,state  TEXT,country  TEXT,countrycode  TEXT," +
                    "countryflag  TEXT,pincode  TEXT,street  TEXT,note  TEXT,email2  TEXT,email3  TEXT,telephone2  TEXT," +
                    "workWebsite  TEXT,personalWebsite  TEXT,homeStreet  TEXT,homeCity  TEXT,homeState  TEXT,homeZip  TEXT,homeCountry  TEXT)"
            )

            db.execSQL("DROP TABLE IF EXISTS contact_groups")
            db.execSQL("CREATE TABLE contact_groups(groupName  TEXT PRIMARY KEY);")
            // The recreated table already has both country columns, so onAlter throws inside its
            // own try and leaves the schema unchanged.
            onAlter()
        } catch (e: SQLException) {
            e.printStackTrace()
        }
    }

    /**
     * Deletes by row id and reports whether a row was removed; a failing delete is printed and
     * yields false.
     */
    fun deleteContact(id: Int): Boolean {
        var deletedStatus = false
        val db = this.writableDatabase
        try {
            deletedStatus = db.delete("contact_details", "id =?", arrayOf(id.toString())) > 0
        } catch (e: SQLException) {
            e.printStackTrace()
        }
        return deletedStatus
    }

    /**
     * Removes only the contact_groups row. Contacts keep their groupName text, so they still carry
     * the old name, and getGroupWiseCount1 no longer lists that group.
     */
    fun deleteGroup(grpName: String): Boolean {
        var deletedStatus = false
        try {
            val db = this.writableDatabase
            deletedStatus = db.delete("contact_groups", "groupName =?", arrayOf(grpName)) > 0
            db.close()
        } catch (e: SQLException) {
            e.printStackTrace()
        }
        return deletedStatus
    }

    /**
     * insert returns -1 when a constraint fails, such as a name that already exists as the primary
     * key. In that case a Toast is shown before -1 is returned.
     */
    fun addGroup(groupName: String?): Long {
        val db = this.writableDatabase
        val values = ContentValues()
        values.put("groupName", groupName)
        val rowInserted = db.insert("contact_groups", null, values)
        if (rowInserted == -1L) {
            Toast.makeText(mContext, "Something wrong", Toast.LENGTH_SHORT).show()
        }
        return rowInserted
    }

    /**
     * Same insert as addGroup but without the Toast, so no UI thread is needed; a duplicate name
     * still returns -1.
     */
    fun addGroupBackground(groupName: String?): Long {
        val db = this.writableDatabase
        val values = ContentValues()
        values.put("groupName", groupName)
        val rowInserted = db.insert("contact_groups", null, values)
        return rowInserted
    }

    /**
     * Renames a group in two steps: first the contact_groups row, then, only if that row matched,
     * the groupName of every contact in it. Returns the number of group rows renamed. When no
     * group has the old name, it shows "Something wrong" and returns -1.
     */
    fun UpdateGroup(groupName: String, newGroupName: String?): Long {
        val db = this.writableDatabase
        val values = ContentValues()
        values.put("groupName", newGroupName)
        val rowInserted =
            db.update("contact_groups", values, "groupName = ?", arrayOf(groupName)).toLong()
        if (rowInserted > 0L) {
            val rowInsertedContact =
                db.update("contact_details", values, "groupName = ?", arrayOf(groupName)).toLong()
            // update returns a row count, which is 0 when the group has no contacts, and that case
            // still shows the success message.
            if (rowInsertedContact != -1L) {
                Toast.makeText(mContext, "Group Name Edited Successfully.", Toast.LENGTH_SHORT)
                    .show()
            } else {
                Toast.makeText(mContext, "Something wrong", Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(mContext, "Something wrong", Toast.LENGTH_SHORT).show()
            return -1L
        }
        return rowInserted
    }

    /**
     * Counts groups by loading every row and reading the cursor's count.
     */
    val groupCount: Int
        get() {
            val countQuery = "SELECT  * FROM contact_groups"
            val db = this.readableDatabase
            val cursor = db.rawQuery(countQuery, null)
            val count = cursor.count
            cursor.close()
            return count
        }

    /**
     * Counts contacts the same way, by loading every row of contact_details.
     */
    fun getContactCount(): Int {
            val countQuery = "SELECT  * FROM contact_details"
            val db = this.readableDatabase
            val cursor = db.rawQuery(countQuery, null)
            val count = cursor.count
            cursor.close()
            return count
        }

    /**
     * Returns, as a string, the id of the first row whose mobileNo equals the argument exactly, or
     * "0" when no row matches. Pass the stripped form, since that is what the contact methods
     * store. The row's id, email and name are also written to the error log.
     */
    fun getContactId(MobileNo: String): String {
        var strNote = 0
        val countQuery = "SELECT * FROM contact_details where mobileNo = ?"
        val db = this.readableDatabase
        val cursor = db.rawQuery(countQuery, arrayOf(MobileNo))
        val count = cursor.count
        if (count != 0) {
            cursor.moveToFirst()
            if (cursor != null && cursor.moveToFirst()) {
                strNote = cursor.getInt(cursor.getColumnIndex("id"))
                val strNote1 = cursor.getString(cursor.getColumnIndex("email"))
                val strNote2 = cursor.getString(cursor.getColumnIndex("name"))

                Log.e("contact_id", "$strNote, $strNote1, $strNote2")
            }
        }
        cursor.close()
        return strNote.toString()
    }

    /**
     * Builds labels like "Work (3)" for every group, with the smallest groups first. The LEFT JOIN
     * keeps groups that have no contacts, which show as "(0)". COUNT(b.mobileNo) counts only
     * contacts whose number is not null.
     */
    fun getGroupWiseCount(): List<String> {
        val contacts = ArrayList<String>()
        // Select All Query
        val selectQuery =
            "SELECT a.groupName, COUNT(b.mobileNo) FROM contact_groups a LEFT JOIN contact_details b ON a.groupName=b.groupName GROUP BY a.groupName ORDER BY COUNT(b.mobileNo) ASC"
        val db = this.writableDatabase
        val cursor = db.rawQuery(selectQuery, null)
        if (cursor != null && cursor.count > 0) {
            if (cursor.moveToFirst()) {
                do {
                    contacts.add(cursor.getString(0) + " (" + cursor.getString(1) + ")")
                } while (cursor.moveToNext())
            }
        }
        cursor.close()
        db.close()
        return contacts
    }

    /**
     * Produces the same "name (count)" labels as getGroupWiseCount, but counts in memory and lists
     * groups in name order. Names are compared after trim, so a contact stored under "Work "
     * counts toward group "Work". Contacts with a null group are skipped, while contacts without a
     * number still count. A contact's group that has no row in contact_groups is never listed.
     */
    fun getGroupWiseCount1(): MutableList<String> {
        val contactsAll = ArrayList<String>()
        val contacts = ArrayList<String>()
        var selectQuery = "SELECT groupName FROM contact_details ORDER BY groupName"
        var db = this.writableDatabase
        var cursor = db.rawQuery(selectQuery, null)
        if (cursor != null && cursor.count > 0) {
            if (cursor.moveToFirst()) {
                do {
                    cursor.getString(0)?.let { contacts.add(it) }
                } while (cursor.moveToNext())
            }
        }
        cursor.close()
        db.close()

        val contacts1 = ArrayList<String>()
        selectQuery = "SELECT * FROM contact_groups ORDER BY groupName"
        db = this.writableDatabase
        cursor = db.rawQuery(selectQuery, null)
        if (cursor != null && cursor.count > 0) {
            if (cursor.moveToFirst()) {
                do {
                    contacts1.add(cursor.getString(0))
                } while (cursor.moveToNext())
            }
        }
        cursor.close()
        db.close()

        for (a in contacts1) {
            var counter = 0
            for (b in contacts) {
                if (a.trim() == b.trim()) {
                    counter++
                }
            }
            contactsAll.add("$a ($counter)")
        }
        return contactsAll
    }

    /**
     * True when a group with exactly this name exists; a null cursor is also treated as existing.
     * The comparison is case-sensitive under SQLite's default collation.
     */
    fun checkGroupExistOrNot(groupName: String): Boolean {
        val sqLiteDatabase = this.readableDatabase
        val query = "SELECT * FROM contact_groups WHERE groupName = ?"
        val cursor = sqLiteDatabase.rawQuery(query, arrayOf(groupName))
        val exists = cursor == null || cursor.count > 0
        cursor?.close()
        return exists
    }



    /**
     * Returns every group name in table order, without sorting, or an empty list when there are
     * none.
     */
    val allGroups: List<String>
        get() {
            val contacts = ArrayList<String>()
            // Select All Query
            val selectQuery = "SELECT  * FROM contact_groups"
            val db = this.writableDatabase
            val cursor = db.rawQuery(selectQuery, null)
            if (cursor != null && cursor.count > 0) {
                if (cursor.moveToFirst()) {
                    do {
                        contacts.add(cursor.getString(0))
                    } while (cursor.moveToNext())
                }
            }
            cursor.close()
            db.close()
            return contacts
        }
    /**
     * Reads each QR record, newest first, copying only mobileNo and details into the myQr fields
     * of a ContactDetails. Since insertMyQRDetails keeps a single row, the list normally has at
     * most one entry.
     */
    val myQrDetails: List<ContactDetails>
        get() {
            val contacts = ArrayList<ContactDetails>()
            // Select All Query
            val selectQuery = "SELECT  * FROM my_qr_details ORDER BY timestamp DESC"
            val db = this.writableDatabase
            val cursor = db.rawQuery(selectQuery, null)
            // moveToFirst returns false on an empty table, so the loop is skipped and an empty
            // list is returned.
            if (cursor.moveToFirst()) {
                do {
                    val contact = ContactDetails()
                    contact.myQrMobileNo = cursor.getString(cursor.getColumnIndex("mobileNo"))
                    contact.myQrDetails = cursor.getString(cursor.getColumnIndex("details"))
                    contacts.add(contact)
                } while (cursor.moveToNext())
            }
            cursor.close()
            db.close()
            return contacts
        }

    /**
     * Returns every contact in table order. address and webAddress are not read, so those fields
     * stay at their ContactDetails defaults; allContacts reads them. getColumnIndex gives -1 for a
     * column that does not exist, and getString then fails, so every name here must match the
     * schema.
     */
    val allConactsDetails: MutableList<ContactDetails> get() {
        val contacts = ArrayList<ContactDetails>()
        // Select All Query
        val selectQuery = "SELECT  * FROM contact_details"
        val db = this.writableDatabase
        val cursor = db.rawQuery(selectQuery, null)
        if (cursor.moveToFirst()) {
            do {
                val contact = ContactDetails()
                contact.id = cursor.getInt(cursor.getColumnIndex("id"))
                contact.name = cursor.getString(cursor.getColumnIndex("name"))
                contact.mobileNo = cursor.getString(cursor.getColumnIndex("mobileNo"))
                contact.email = cursor.getString(cursor.getColumnIndex("email"))
                contact.title = cursor.getString(cursor.getColumnIndex("title"))
                contact.organisation = cursor.getString(cursor.getColumnIndex("organisation"))
                contact.timestamp = cursor.getString(cursor.getColumnIndex("timestamp"))
                contact.columnGroupName = cursor.getString(cursor.getColumnIndex("groupName"))
                contact.profileImagePath = cursor.getString(cursor.getColumnIndex("profileImage"))
                contact.designation = cursor.getString(cursor.getColumnIndex("designation"))
                contact.city = cursor.getString(cursor.getColumnIndex("city"))
                contact.state = cursor.getString(cursor.getColumnIndex("state"))
                contact.country = cursor.getString(cursor.getColumnIndex("country"))
                contact.country_code = cursor.getString(cursor.getColumnIndex("countrycode"))
                contact.country_flag = cursor.getString(cursor.getColumnIndex("countryflag"))
                contact.pincode = cursor.getString(cursor.getColumnIndex("pincode"))
                contact.street = cursor.getString(cursor.getColumnIndex("street"))
                contact.note = cursor.getString(cursor.getColumnIndex("note"))
                contact.email2 = cursor.getString(cursor.getColumnIndex("email2"))
                contact.email3 = cursor.getString(cursor.getColumnIndex("email3"))
                contact.telephone2 = cursor.getString(cursor.getColumnIndex("telephone2"))
                contact.workWebsite = cursor.getString(cursor.getColumnIndex("workWebsite"))
                contact.personalWebsite = cursor.getString(cursor.getColumnIndex("personalWebsite"))
                contact.homeStreet = cursor.getString(cursor.getColumnIndex("homeStreet"))
                contact.homeCity = cursor.getString(cursor.getColumnIndex("homeCity"))
                contact.homeState = cursor.getString(cursor.getColumnIndex("homeState"))
                contact.homeZip = cursor.getString(cursor.getColumnIndex("homeZip"))
                contact.homeCountry = cursor.getString(cursor.getColumnIndex("homeCountry"))
                contacts.add(contact)
            } while (cursor.moveToNext())
        }
        cursor.close()
        db.close()
        return contacts
    }

    /**
     * Returns every contact with all columns, sorted by the timestamp text in descending order.
     * Because the column is TEXT, rows are ordered as strings, not dates: "10 Jan" comes before
     * "09 Mar".
     */
    val allContacts: MutableList<ContactDetails> get() {
        val contacts = ArrayList<ContactDetails>()
        // Select All Query
        val selectQuery = "SELECT  * FROM contact_details ORDER BY timestamp DESC"
        val db = this.writableDatabase
        val cursor = db.rawQuery(selectQuery, null)
        if (cursor.moveToFirst()) {
            do {
                val contact = ContactDetails()
                contact.id = cursor.getInt(cursor.getColumnIndex("id"))
                contact.name = cursor.getString(cursor.getColumnIndex("name"))
                contact.mobileNo = cursor.getString(cursor.getColumnIndex("mobileNo"))
                contact.email = cursor.getString(cursor.getColumnIndex("email"))
                contact.address = cursor.getString(cursor.getColumnIndex("address"))
                contact.title = cursor.getString(cursor.getColumnIndex("title"))
                contact.organisation = cursor.getString(cursor.getColumnIndex("organisation"))
                contact.webAddress = cursor.getString(cursor.getColumnIndex("webAddress"))
                contact.timestamp = cursor.getString(cursor.getColumnIndex("timestamp"))
                contact.columnGroupName = cursor.getString(cursor.getColumnIndex("groupName"))
                contact.profileImagePath = cursor.getString(cursor.getColumnIndex("profileImage"))
                contact.designation = cursor.getString(cursor.getColumnIndex("designation"))
                contact.city = cursor.getString(cursor.getColumnIndex("city"))
                contact.state = cursor.getString(cursor.getColumnIndex("state"))
                contact.country = cursor.getString(cursor.getColumnIndex("country"))
                contact.country_code = cursor.getString(cursor.getColumnIndex("countrycode"))
                contact.country_flag = cursor.getString(cursor.getColumnIndex("countryflag"))
                contact.pincode = cursor.getString(cursor.getColumnIndex("pincode"))
                contact.street = cursor.getString(cursor.getColumnIndex("street"))
                contact.note = cursor.getString(cursor.getColumnIndex("note"))
                contact.email2 = cursor.getString(cursor.getColumnIndex("email2"))
                contact.email3 = cursor.getString(cursor.getColumnIndex("email3"))
                contact.telephone2 = cursor.getString(cursor.getColumnIndex("telephone2"))
                contact.workWebsite = cursor.getString(cursor.getColumnIndex("workWebsite"))
                contact.personalWebsite = cursor.getString(cursor.getColumnIndex("personalWebsite"))
                contact.homeStreet = cursor.getString(cursor.getColumnIndex("homeStreet"))
                contact.homeCity = cursor.getString(cursor.getColumnIndex("homeCity"))
                contact.homeState = cursor.getString(cursor.getColumnIndex("homeState"))
                contact.homeZip = cursor.getString(cursor.getColumnIndex("homeZip"))
                contact.homeCountry = cursor.getString(cursor.getColumnIndex("homeCountry"))
                contacts.add(contact)
            } while (cursor.moveToNext())
        }
        cursor.close()
        db.close()
        return contacts
    }

    /**
     * Despite the name, rows are matched by the stripped mobile number, not by id. mobileNo is
     * stored in the same stripped form.
     */
    fun updateContactByID(
            name: String?, mobileNo: String, email: String?,
            designation: String?, organisation: String?,
            group: String?, street: String?,
            city: String?, state: String?,
            zipcode: String?, country: String?,
            notes: String?, countrycode: String?,
            flag: String?
    ): Boolean {
        val db = this.writableDatabase
        val strippedMobileNo = mobileNo.replace("(", "").replace(")", "")
            .replace("-", "").replace(" ", "").replace("+", "")
        // Only the fields passed in are written; other columns such as profileImage, address and
        // timestamp keep their stored values. Every row with the stripped number is changed.
        val values = ContentValues()
        values.put("name", name)
        values.put("mobileNo", strippedMobileNo)
        values.put("email", email)
        values.put("designation", designation)
        values.put("organisation", organisation)
        values.put("groupName", group)
        values.put("street", street)
        values.put("city", city)
        values.put("state", state)
        values.put("pincode", zipcode)
        values.put("country", country)
        values.put("note", notes)
        values.put("countrycode", countrycode)
        values.put("countryflag", flag)

        values.putAll(values)
        val status = db.update("contact_details", values, "mobileNo = ?", arrayOf(strippedMobileNo)) > 0
        db.close()
        return status
    }

    /**
     * Matches both columns exactly, so mobile must be in the stripped form and countrycode must
     * equal the stored text. A row whose countrycode is NULL never matches, and a null cursor is
     * treated as existing.
     */
    fun checkContactExistOrNot(mobile: String, countrycode: String): Boolean {
        val sqLiteDatabase = this.readableDatabase
        val query = "SELECT * FROM contact_details WHERE mobileNo = ? AND countrycode = ?"
        val cursor = sqLiteDatabase.rawQuery(query, arrayOf(mobile, countrycode))
        val exists = cursor == null || cursor.count > 0
        cursor?.close()
        return exists
    }

    /**
     * Looks the number up in the device's contacts through the PhoneLookup content URI, which
     * compares phone numbers rather than exact text. Returns true when at least one contact
     * matches. The query needs the READ_CONTACTS permission, and the cursor is closed in finally
     * even on the early return.
     */
    fun contactExists(context: Context, number: String?): Boolean {
        // Uri.encode escapes characters such as "+" and spaces, so the whole number travels as one
        // path segment.
        val lookupUri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(number)
        )
        val mPhoneNumberProjection = arrayOf(
                ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME
        )
        var cur: Cursor? = null
        try {
            cur = context.contentResolver.query(
                    lookupUri, mPhoneNumberProjection, null, null, null
            )
            if (cur!!.moveToFirst()) {
                return true
            }
        } finally {
            cur?.close()
        }
        return false
    }


    /**
     * Changing DATABASE_NAME opens a different file and leaves the old data behind. Raising
     * DATABASE_VERSION triggers onUpgrade, which drops every table.
     */
    companion object {

        // Database Version
        private val DATABASE_VERSION = 4

        // Database Name
        private val DATABASE_NAME = "notes_db"
    }
}
