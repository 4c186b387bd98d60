/*
 * Reads the device's contacts on a background worker and publishes the kept rows in the shared
 * phoneContactDetails list. doWork walks the contacts sorted by name and, for each one, runs
 * separate queries through firstValue and companyName for the first e-mail, the first phone
 * number, the raw contact id and the company. A contact is kept when it has a phone number or an
 * e-mail that matches the address pattern. The list is swapped in only after the whole read
 * finishes, so an exception anywhere leaves the previous list in place and reports failure.
 */
package com.norrolio.reachmePlus.vcard

import android.content.ContentResolver
import android.content.Context
import android.provider.ContactsContract
import android.text.TextUtils
import android.util.Patterns
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.norrolio.reachmePlus.vcard.Model.ContactDetails

/**
 * Periodic WorkManager job (scheduled by HomeMainActivity) that reads the phone's contacts into
 * phoneContactDetails, the same rows PhoneContactFragment builds itself: name without "@", first
 * e-mail, first phone number, company, and the raw contact id in profileImagePath.
 */
class PhoneContactService(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {

    companion object {
        /**
         * The last list read; empty until the job has run once in this process.
         */
        var phoneContactDetails: List<ContactDetails> = ArrayList()
    }

    override fun doWork(): Result {
        try {
            val cr = applicationContext.contentResolver
            val list = ArrayList<ContactDetails>()
            // The cursor is read by index: 0 is the contact id, 1 the display name and 2 the
            // has-phone flag. COLLATE NOCASE sorts "alice" before "Bob" regardless of case.
            val cursor = cr.query(
                ContactsContract.Contacts.CONTENT_URI,
                arrayOf(ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER),
                ContactsContract.Contacts.DISPLAY_NAME + " NOT LIKE '%@%'", null,
                ContactsContract.Contacts.DISPLAY_NAME + " COLLATE NOCASE"
            )
            cursor?.use {
                while (it.moveToNext()) {
                    val id = it.getString(0)
                    val name = it.getString(1)
                    val email = firstValue(cr, ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID, id, ContactsContract.CommonDataKinds.Email.ADDRESS)
                    // When HAS_PHONE_NUMBER is 0, the phone query is skipped and phone stays null.
                    val phone = if (it.getInt(2) > 0) firstValue(cr, ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID, id, ContactsContract.CommonDataKinds.Phone.NUMBER) else null
                    // && binds tighter than ||, so this is (a valid e-mail that differs from the
                    // name, ignoring case) OR a non-empty phone. email!! is reached only after the
                    // isEmpty check has passed. Example: e-mail "bob" with phone "555" is kept,
                    // with "bob" stored as its e-mail; "bob" with no phone is dropped.
                    if (!TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email!!).matches() && !email.equals(name, true) || !TextUtils.isEmpty(phone)) {
                        // When no raw contact row is found, "-1" is passed on to companyName and
                        // stored in profileImagePath.
                        val rawContactId = firstValue(cr, ContactsContract.RawContacts.CONTENT_URI,
                            ContactsContract.RawContacts.CONTACT_ID, id, ContactsContract.RawContacts._ID) ?: "-1"
                        val contactDetails = ContactDetails()
                        contactDetails.name = name
                        contactDetails.email = email
                        contactDetails.mobileNo = phone
                        contactDetails.organisation = companyName(cr, rawContactId)
                        contactDetails.profileImagePath = rawContactId
                        list.add(contactDetails)
                    }
                }
            }
            // The finished list replaces the old one in a single assignment, so this field never
            // holds a list that is still being filled.
            phoneContactDetails = list
            return Result.success()
        } catch (e: Exception) {
            e.printStackTrace()
            // Any exception ends the run as a failure, including a SecurityException from the
            // queries when the contacts permission is missing.
            return Result.failure()
        }
    }

    /**
     * Returns column 0 of the first row whose idColumn equals id, or null when the query gives no
     * cursor or no rows. The id is bound as a selection argument rather than spliced into the SQL.
     * No sort order is given, so with several matches the provider's own order decides which value
     * is first.
     */
    private fun firstValue(cr: ContentResolver, uri: android.net.Uri, idColumn: String, id: String, column: String): String? {
        cr.query(uri, arrayOf(column), "$idColumn = ?", arrayOf(id), null)?.use {
            if (it.moveToFirst()) return it.getString(0)
        }
        return null
    }

    /**
     * Matches Data rows by raw contact id and the organization MIME type, and returns the first
     * company found or null.
     */
    private fun companyName(cr: ContentResolver, rawContactId: String): String? {
        cr.query(
            ContactsContract.Data.CONTENT_URI, arrayOf(ContactsContract.CommonDataKinds.Organization.COMPANY),
            ContactsContract.Data.RAW_CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?",
            arrayOf(rawContactId, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE), null
        )?.use {
            if (it.moveToFirst()) return it.getString(0)
        }
        return null
    }
}
