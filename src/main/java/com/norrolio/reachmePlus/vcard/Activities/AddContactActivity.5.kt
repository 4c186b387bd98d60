package com.norrolio.reachmePlus.vcard.Activities

import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.provider.ContactsContract
import android.util.Log
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import butterknife.BindView
import com.norrolio.reachmePlus.vcard.R
import com.norrolio.reachmePlus.vcard.database.DatabaseHelper
import ezvcard.Ezvcard

class AddContactActivity : AppCompatActivity() {

    private var databaseHelper: DatabaseHelper? = null


    @BindView(R.id.edt_mobile)
    lateinit var edtMobile: EditText

    @BindView(R.id.edt_personname)
    lateinit var edtPersonname: EditText


    private fun saveShare(status: Int) {
        // Reads the first stored QR record and takes the first vCard parsed from it.
        val myQrDetails = databaseHelper!!.myQrDetails[0]
        val vcard = Ezvcard.parse(myQrDetails.myQrDetails).first()

        var firstName = ""
        var lastName = ""
        var designation = ""

        // Without name or title properties, the fields stay empty and fail the checks below.
        if (vcard.structuredNames.size > 0) {
            firstName = vcard.structuredNames[0].given
            lastName = vcard.structuredNames[0].family
        }
        if (vcard.titles.size > 0) {
            val desgnation = vcard.titles[0].value
            if (desgnation != null) {
                designation = desgnation
            }
        }


        // Checks run in the order first name, last name, designation, mobile, so only the first
        // missing field is reported.
        if (firstName.isNotEmpty()) {
            // A last name of only whitespace counts as missing.
            if (lastName.trim { it <= ' ' }.isNotEmpty()) {
                if (designation.isNotEmpty()) {
                    val sms = "Hi " + edtPersonname!!.text.toString().trim { it <= ' ' } + ", It was great to meet up. Let's stay connected here.\n" +
                            "\n" +
                            "- " + firstName + " " + lastName + " , " + designation + "\n" +
                            "\"Stay connected with ReachMePlus\""
                    if (edtMobile!!.text.toString().trim { it <= ' ' }.isNotEmpty()) {

                    } else {
                        Toast.makeText(this, "Mobile number is not found", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(this, "Please Update Your Profile Designation", Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(this, "Please UpdateYour  Profile Last Name", Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(this, "Please Update Your Profile First Name", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Returns "storedNumber||displayName" for the first contact phone row matching number, or an
     * empty string when number is null or nothing matches.
     */
    fun contactExists(context: Context?, number: String?): String {
        /// number is the phone number
        var contact: String = ""
        if (number != null) {
            val cr: ContentResolver = context!!.contentResolver

            var curr: Cursor? = cr.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null,
                null, null
            )

            // Scans every phone row in the contacts provider; the first match ends the search.
            while (curr!!.moveToNext()) {
                var phoneNumber: String = curr!!.getString(curr!!.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                var name: String = curr!!.getString(curr!!.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME))

                Log.e("CName", name)
                Log.e("ConNo", phoneNumber)
                // Numbers match when equal after dropping any '+' sign
                if (number.replace("+", "") == phoneNumber.replace("+", "")) {
                    // Keeps the contact's stored form, e.g. input "15551234" matching "+15551234"
                    // for Ann gives "+15551234||Ann".
                    contact = "$phoneNumber||$name"
                    return contact
                }
            }
            return contact
        }
        return ""
    }


}
