package com.norrolio.reachmePlus.vcard.fragments

import android.Manifest
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.text.TextUtils
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.norrolio.reachmePlus.vcard.Model.ContactDetails
import com.norrolio.reachmePlus.vcard.Model.ExportContactReq
import com.norrolio.reachmePlus.vcard.database.DatabaseHelper
import com.karumi.dexter.Dexter
import ezvcard.Ezvcard
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.ArrayList
import java.util.Hashtable

class ContactDetailPage : AppCompatActivity(),
        DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    private var strFullName: String? = null
    private var strUserFirstName: String? = null
    private var strUserLastName: String? = null
    private var strUserDesignation: String? = null
    private var strOrganisation: String? = null
    private var strStreet: String? = null
    private var strCity: String? = null
    private var strState: String? = null
    private var strZipCode: String? = null
    private var strCountry: String? = null
    private var strEmail: String? = null
    private var strEmail2: String? = null
    private var strEmail3: String? = null
    private var strUserMobileNo: String? = null
    private val exportRequest: ExportContactReq = ExportContactReq()
    private var databaseHelper: DatabaseHelper? = null
    private var contactDetails: MutableList<ContactDetails> = mutableListOf<ContactDetails>()
    private var calendarIdTable: Hashtable<String, String>? = null
    private var calendar_id = 0
    private var strRemEventId = ""

    // Loads the user's own QR-code vCard and fills the user fields and export request from it.
    val userQRCodeInfo: Unit
        get() {
            // Any failure (missing table row, null list, unparsable vCard) lands in the catch and
            // only prints the trace. Fields set before the failure keep their new values; later
            // ones keep their old ones.
            try {
                val sharedPreferences = getSharedPreferences("QRCODE_INFO", MODE_PRIVATE)
                val imageUri = sharedPreferences.getString("photoUri", "")!!
                val data: MutableList<ContactDetails>? = databaseHelper!!.myQrDetails
                // Only the first stored row is read. An empty list leaves every field and the
                // export request unchanged.
                if (data!!.size != 0) {
                    val vcardValues = Ezvcard.parse(data[0].myQrDetails).first()
                    val myQrMobileNo = data[0].myQrMobileNo
                    strUserMobileNo = myQrMobileNo!!.substring(0)
                    // Keeps only the digits of the stored number and prefixes the country code.
                    // For example, country code "91" and number "(987) 654-3210" give
                    // "919876543210".
                    strUserMobileNo = data[0].country_code + strUserMobileNo!!.replace("[^0-9]".toRegex(), "")
                    exportRequest.usermobile = strUserMobileNo
                    if (vcardValues.structuredNames.size > 0) {
                        strUserFirstName = vcardValues.structuredNames[0].given
                        strUserLastName = vcardValues.structuredNames[0].family
                        strFullName = vcardValues.structuredNames[0].given + " " + vcardValues.structuredNames[0].family
                        exportRequest.userName = strFullName
                    }

                    if (vcardValues.emails.size > 0) {
                        strEmail = vcardValues.emails[0].value
                        exportRequest.useremail = strEmail
                    }
                    // The second and third emails overwrite the fields only when non-null, so
                    // earlier values survive a vCard with null entries.
                    if (vcardValues.emails.size > 1) {
                        val email2 = vcardValues.emails[1].value
                        if (email2 != null) {
                            strEmail2 = email2
                        }
                    }
                    if (vcardValues.emails.size > 2) {
                        val email3 = vcardValues.emails[2].value
                        if (email3 != null) {
                            strEmail3 = email3
                        }
                    }

                    // The first ADR entry fills the personal address fields. Each part is copied
                    // only when present.
                    if (vcardValues.addresses.size > 0) {
                        val strStreet1 = vcardValues.addresses[0].streetAddressFull
                        val strCity1 = vcardValues.addresses[0].locality
                        val strState1 = vcardValues.addresses[0].region
                        val strZipCode1 = vcardValues.addresses[0].postalCode
                        val strCountry1 = vcardValues.addresses[0].country
                        if (strStreet1 != null) {
                            strStreet = strStreet1
                        }
                        if (strCity1 != null) {
                            strCity = strCity1
                        }
                        if (strState1 != null) {
                            strState = strState1
                        }
                        if (strZipCode1 != null) {
                            strZipCode = strZipCode1
                        }
                        if (strCountry1 != null) {
                            strCountry = strCountry1
                        }
                    }
                    if (vcardValues.addresses.size > 1) {
                        val strCompanyStreet = vcardValues.addresses[1].streetAddressFull
                        val strCompanyCity = vcardValues.addresses[1].locality
                        val strCompanyState = vcardValues.addresses[1].region
                        val strCompanyZipCode = vcardValues.addresses[1].postalCode
                        val strCompanyCountry = vcardValues.addresses[1].country
                    }

                    if (vcardValues.organizations.size > 0) {
                        // An ORG property can have no values, so the first value is read only
                        // after checking the size.
                        val organisation = if (vcardValues.organizations[0].values.size > 0)
                            vcardValues.organizations[0].values[0]
                        else
                            null
                        if (organisation != null) {
                            strOrganisation = organisation
                        }
                    }

                    if (vcardValues.titles.size > 0) {
                        val strDesignation = vcardValues.titles[0].value
                        if (strDesignation != null) {
                            strUserDesignation = strDesignation
                        }
                    }

                    if (vcardValues.telephoneNumbers.size > 2) {
                        val strWorkNo = vcardValues.telephoneNumbers[2].text
                    }

                    if (vcardValues.urls.size > 0) {
                        val WebAddress = vcardValues.urls[0].value
                    }
                    if (vcardValues.urls.size > 1) {
                        val WebAddress1 = vcardValues.urls[1].value
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    /**
     * Keys come from a Hashtable, so the spinner order is not predictable. calendar_id is set from
     * the item the spinner selects right after the adapter is attached, which is the first key
     * listed. Each table value must parse as an Int or parseInt throws.
     */
    private fun updateCalendarIdSpinner() {
        if (calendarIdTable == null)
            return
        val spinnerArray = ArrayList<String>()
        val keys = calendarIdTable!!.keys()
        while (keys.hasMoreElements()) {
            val key = keys.nextElement()
            spinnerArray.add(key)
        }
        val dataAdapter = ArrayAdapter<String>(
                this, android.R.layout.simple_spinner_item, spinnerArray)
        dataAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item)
        calendarIdSpinner!!.adapter = dataAdapter
        val calendarString = calendarIdSpinner!!.selectedItem.toString()
        calendar_id = Integer.parseInt(calendarIdTable!![calendarString]!!)

    }

    /**
     * The insert task runs only for non-blank note text. Otherwise the user is asked to add a
     * note.
     */
    fun onNoteSave() {

        if (et_notes!!.text.toString() != null && !TextUtils.isEmpty(et_notes!!.text.toString())) {
            var c = InsertNoteAsync()
            c.execute()
        } else {
            Toast.makeText(this, "Please add note", Toast.LENGTH_SHORT).show()
        }
    }



    /**
     * Uses the first non-empty address of email, email2 and email3 on contactDetails[0]. If all
     * three are empty, Gmail opens with no recipient. contactDetails must hold at least one entry
     * before this is called.
     */
    private fun onEmailsend() {

        if (TextUtils.isEmpty(contactDetails[0].email) || contactDetails[0].email == null) {

            if (TextUtils.isEmpty(contactDetails[0].email2) || contactDetails[0].email2 == null) {

                if (TextUtils.isEmpty(contactDetails[0].email3) || contactDetails[0].email3 == null) {

                    val emailIntent = Intent(Intent.ACTION_SEND);
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf<String>(""))
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                    emailIntent.setType("text/html");
                    emailIntent.setPackage("com.google.android.gm");
                    startActivity(Intent.createChooser(emailIntent, "Send mail"));
                } else {
                    val emailIntent = Intent(Intent.ACTION_SEND);
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(contactDetails[0].email3))
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                    emailIntent.setType("text/html");
                    emailIntent.setPackage("com.google.android.gm");
                    startActivity(Intent.createChooser(emailIntent, "Send mail"));
                }
            } else {

                val emailIntent = Intent(Intent.ACTION_SEND);
                emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(contactDetails[0].email2))
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
                emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                emailIntent.setType("text/html");
                emailIntent.setPackage("com.google.android.gm");
                startActivity(Intent.createChooser(emailIntent, "Send mail"));
            }
        } else {

            val emailIntent = Intent(Intent.ACTION_SEND);
            emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(contactDetails[0].email))
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "");
            emailIntent.putExtra(Intent.EXTRA_TEXT, "");
            emailIntent.setType("text/html");
            emailIntent.setPackage("com.google.android.gm");
            startActivity(Intent.createChooser(emailIntent, "Send mail"));
        }
    }

    @Throws(UnsupportedEncodingException::class)
    private fun sendOverWhatsapp(mobileNo: String, info: String) {
        var mobileNo = mobileNo
        try {
            // The link is built with a leading "+". For example, "919876543210" becomes
            // "+919876543210", while a number already holding "+" is left alone.
            if (!mobileNo.contains("+")) {

                mobileNo = "+$mobileNo"
            }


        } catch (e: Exception) {
            e.printStackTrace()
        }


        if (whatsappInstalledOrNot("com.whatsapp")) {
            val pm = this.packageManager
            val i = Intent(Intent.ACTION_VIEW)
            // The message text is URL-encoded as UTF-8 so spaces, "&" and line breaks do not split
            // the query string. UTF-8 is always available on the JVM, so the declared exception is
            // not thrown in practice.
            val url = "https://api.whatsapp.com/send?phone=" + mobileNo +
                    "&text=" + URLEncoder.encode(info, "UTF-8")
            i.setPackage("com.whatsapp")
            i.data = Uri.parse(url)
            // The intent is started only when an activity resolves it, which avoids
            // ActivityNotFoundException.
            if (i.resolveActivity(pm) != null) {
                startActivity(i)
            }
        } else {

            // Without WhatsApp, the user is told and sent to its store listing instead.
            val uri = Uri.parse("market://details?id=com.whatsapp")
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            Toast.makeText(this, "WhatsApp not Installed", Toast.LENGTH_SHORT).show()
            startActivity(goToMarket)
        }
    }

    private fun whatsappInstalledOrNot(uri: String): Boolean {
        val pm = this.packageManager
        var app_installed = false
        // getPackageInfo throws NameNotFoundException for an absent package, and that is the "not
        // installed" result.
        app_installed = try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }

        return app_installed
    }

    private fun sendOverSMS(data: ContactDetails) {
        // The sender's own vCard is read from the first stored QR row. An empty table throws here.
        val vcardString = (databaseHelper!!.myQrDetails!![0] as ContactDetails).myQrDetails
        val vcardValues = Ezvcard.parse(vcardString).first()
        val strinfo = ""

        if (vcardValues.structuredNames.size > 0) {
            val fMname = vcardValues.structuredNames[0].given
            val lName = vcardValues.structuredNames[0].family
        }

        if (vcardValues.titles.size > 0) {
            val desgnation = vcardValues.titles[0].value
        }

        if (data.mobileNo != null) {
            // The trim drops spaces and control characters, so a whitespace-only number gets the
            // "enter phone number" toast.
            val uEmail3 = data.mobileNo!!.trim { it <= ' ' }
            if (uEmail3.length > 0) {
                sendSMS(uEmail3, strinfo)
            } else {
                Toast.makeText(this, "Please enter  phone number.", Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(this, "Mobile number is not found", Toast.LENGTH_SHORT).show()
        }


    }

    private fun sendSMS(phoneNumber: String?, text: String) {


        if (phoneNumber != null) {
            // The sms: URI fixes the recipient, and the "sms_body" extra pre-fills the message
            // text.
            val uri = Uri.parse("sms:$phoneNumber")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.putExtra("sms_body", text)

            try {
                // The SMS app is started only when one resolves the intent. Any exception is
                // printed rather than raised.
                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(intent)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Requests CALL_PHONE through Dexter. The listener gets the result, and onSameThread delivers
     * it on the calling thread.
     */
    fun onVoiceCall(data: ContactDetails) {
        Dexter.withActivity(this)
                .withPermissions(Manifest.permission.CALL_PHONE)
                .withListener(ContactDetailPageOnVoiceCallListener(data, this)).onSameThread().check()
    }

}
