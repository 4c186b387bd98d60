package com.norrolio.reachmePlus.vcard.Activities

import android.content.ContentProviderOperation
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.OperationApplicationException
import android.database.Cursor
import android.net.Uri
import android.os.RemoteException
import android.provider.ContactsContract
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity

import butterknife.BindView

import com.bumptech.glide.Glide
import com.norrolio.reachmePlus.vcard.Model.ContactDetails
import com.norrolio.reachmePlus.vcard.R
import com.norrolio.reachmePlus.vcard.database.DatabaseHelper

import de.hdodenhof.circleimageview.CircleImageView

import ezvcard.Ezvcard
import ezvcard.VCard

class AddContactActivity : AppCompatActivity() {

    private var databaseHelper: DatabaseHelper? = null
    var strGroupName: String? = ""
    private var strFirstName: String? = null
    private var strLastName: String? = null
    private var strFullName: String? = null
    private var strMobileNo: String? = null
    private var strEmail: String? = null
    private var strEmail2: String? = null
    private var strEmail3: String? = null
    private var strStreet: String? = null
    private var strCity: String? = null
    private var strState: String? = null
    private var strCountry: String? = null
    private var strZipCode: String? = null
    private var strOrganisation: String? = null
    private var strDesignation: String? = null
    private var strFlag = ""

    @BindView(R.id.img_account_profile)
    lateinit var imgAccountProfile: CircleImageView

    @BindView(R.id.edt_personname)
    lateinit var edtPersonname: EditText

    @BindView(R.id.edt_lastname)
    lateinit var edtLastname: EditText

    @BindView(R.id.edt_email)
    lateinit var edtEmail: EditText

    @BindView(R.id.edt_organisation)
    lateinit var edtOrganisation: EditText

    @BindView(R.id.edt_designation_profile)
    lateinit var edtDesignationProfile: EditText

    @BindView(R.id.edt_street)
    lateinit var edtStreet: EditText

    @BindView(R.id.edt_city)
    lateinit var edtCity: EditText

    @BindView(R.id.edt_state)
    lateinit var edtState: EditText

    @BindView(R.id.edt_country)
    lateinit var edtCountry: EditText

    @BindView(R.id.edt_zip)
    lateinit var edtZip: EditText

    @BindView(R.id.edt_mobile)
    lateinit var edtMobile: EditText

    @BindView(R.id.spinner_group)
    lateinit var spinnerGroup: Button

    @BindView(R.id.edtAddNote)
    lateinit var edtAddNote: EditText

    private var edtCountryCode: TextView? = null
    private var flag: ImageView? = null
    private var selectedImageUri: Uri? = null

    /**
     * Matches Contacts rows by _id, then deletes through the lookup-key URI. An exception on one
     * row is printed and the loop moves on to the next row.
     */
    fun deleteContact(context: Context?, localContactId: String?) {
        val cr = context!!.contentResolver
        val rawWhere = "_id = ? "
        val whereArgs = arrayOf(localContactId)
        var cur: Cursor? = cr.query(ContactsContract.Contacts.CONTENT_URI, null, rawWhere, whereArgs, null)
        if (cur != null && cur.count > 0) {
            while (cur.moveToNext()) {
                try {
                    val lookupKey = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY))
                    val uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey)
                    cr.delete(uri, null, null)
                } catch (e: java.lang.Exception) {
                    println(e.stackTrace)
                }
            }
        }
        // Closed after the loop whether or not any row matched.
        cur?.close()
    }

    /**
     * Inserts an empty raw contact and returns its new id; the !! throws if the provider returns
     * no URI.
     */
    private fun getRawContactId(): Long {
        val contactValues = ContentValues()
        val rawContactUri = contentResolver.insert(ContactsContract.RawContacts.CONTENT_URI, contactValues)!!
        return ContentUris.parseId(rawContactUri)
    }

    private fun insertContactDisplayName(addContactsUri: Uri, rawContactId: Long, displayName: String?) {
        val contentValues = ContentValues()
        contentValues.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
        contentValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
        // The whole displayName is stored as the given name, not split into given and family.
        contentValues.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, displayName)
        contentResolver.insert(addContactsUri, contentValues)
    }

    @Throws(RemoteException::class, OperationApplicationException::class)
    private fun insertContactPhoneNumber(addContactsUri: Uri?, rawContactId: Long, mobile: String?, phoneTypeStr: String?, groupName: String?, name: String?) {
        val operations = ArrayList<ContentProviderOperation>()
        operations.size
        // The raw contact insert must stay at index 0: every later operation takes its
        // RAW_CONTACT_ID from result 0 through withValueBackReference. Null account type and name
        // make it a contact stored on the device only, with no sync account.
        operations.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI).withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null as String?).withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null as String?).build())

        var Type = ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE
        if (mobile != null) {
            // The stored number gets a leading "+", so mobile is expected without one;
            // "41446681800" becomes "+41446681800". With null mobile no phone row is added and the
            // contact is created without a number.
            operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0).withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE).withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, "+$mobile").withValue(ContactsContract.CommonDataKinds.Phone.TYPE, Type).build())
        }
        operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0).withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE).withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name).build())
        // The user's note always gets the app's marker line appended, even when the note field is
        // empty.
        operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0).withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE).withValue(ContactsContract.CommonDataKinds.Note.NOTE, "${edtAddNote.text.toString()}\n- Scanned by ReachMePlus").build())
        operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Email.DATA, edtEmail.text.toString())
                .withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK).build())
        operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, edtOrganisation.text.toString())
                .withValue(ContactsContract.CommonDataKinds.Organization.TITLE, edtDesignationProfile.text.toString()).build())
        // applyBatch applies the operations in list order, so the raw contact exists before its
        // data rows reference it.
        contentResolver.applyBatch(ContactsContract.AUTHORITY, operations)
    }

    private fun bindDataToUi(cd: ContactDetails) {
        try {
            // Splitting on a single space leaves empty strings between repeated spaces; "Jane
            // Doe" gives ["Jane", "", "Doe"] before filtering.
            var name: Array<String> = cd.name!!.split(" ".toRegex()).toTypedArray()
            try {
                // Drop empty parts left by repeated spaces
                name = name.filter { !it.equals("", ignoreCase = true) }.toTypedArray()
                strFirstName = name[0]
                strLastName = name[1]
            } catch (e: java.lang.Exception) {
            }

            // A known country code means the stored number holds no code, so only its digits are
            // shown.
            if (cd.country_code != null) {
                edtCountryCode!!.setText(cd.country_code)
                edtMobile.setText(cd.mobileNo!!.replace("[^0-9]".toRegex(), ""))
            } else {
                val swissNumberStr: String? = cd.mobileNo
                val foo: String = swissNumberStr!!
                // With no separate country code, the number is split at its first space only; "+41
                // 44 668 18 00" gives code "+41" and mobile "446681800" once non-digits are
                // removed.
                val parts = foo.split(" ".toRegex(), 2).toTypedArray()
                if(parts.size > 1){
                    edtCountryCode!!.setText(parts[0])
                    edtMobile.setText(parts[1].replace("[^0-9]".toRegex(), ""))
                }else{
                    // A number without spaces is kept whole, and the country code field is left as
                    // it was.
                    edtMobile.setText(foo.trim().replace("[^0-9]".toRegex(), ""))
                }
            }
            // A stored flag image takes priority; otherwise the flag is looked up from whatever
            // country code is now in the field.
            if (cd.country_flag != null) {
                Glide.with(this).load(cd.country_flag).into(flag!!)
                strFlag = cd.country_flag!!
            } else if (edtCountryCode!!.text.toString() != null && edtCountryCode!!.text.toString().isNotEmpty()) {
                ongetFlag(edtCountryCode!!.text.toString())
            }

            edtPersonname.setText(name[0])
            edtLastname.setText(name[1])
            edtEmail.setText(cd.email)
            edtDesignationProfile.setText(cd.designation)
            edtCity.setText(cd.city)
            edtState.setText(cd.state)
            edtCountry.setText(cd.country)
            edtZip.setText(cd.pincode)
            edtStreet.setText(cd.street)
            edtEmail.setText(cd.email)
            edtOrganisation.setText(cd.organisation)
            spinnerGroup.setText(cd.columnGroupName)
            edtOrganisation.setText(cd.organisation)
            edtAddNote.setText(cd.note)
            strGroupName = cd.columnGroupName
            // An unparseable or empty path falls back to the default avatar, and selectedImageUri
            // then keeps its previous value.
            if (cd.profileImagePath != null) {
                val imageUri = Uri.parse(cd.profileImagePath)
                if (imageUri != null && imageUri != Uri.EMPTY) {
                    imgAccountProfile.setImageURI(imageUri)
                    selectedImageUri = imageUri
                } else {
                    imgAccountProfile.setImageResource(R.drawable.user_profile)
                }
            } else {
                imgAccountProfile.setImageResource(R.drawable.user_profile)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    fun getUserQRCodeInfo() {
        val sharedPreferences = getSharedPreferences("QRCODE_INFO", MODE_PRIVATE)
        val photo = sharedPreferences.getString("photoUri", "")!!
        // Only the first stored row is used, and only the first vCard parsed from its text.
        val vcardValuesList = databaseHelper!!.myQrDetails
        if (vcardValuesList.size > 0) {
            val vcardValues: VCard = Ezvcard.parse(vcardValuesList[0].myQrDetails).first()
            strMobileNo = vcardValuesList[0].myQrMobileNo!!.substring(0)
            // Keeps digits only, so "+41 44-668" becomes "4144668".
            strMobileNo = strMobileNo!!.replace("[^0-9]".toRegex(), "")

            if (vcardValues.structuredNames.size > 0) {
                // A missing given or family part becomes the text "null" in the full name.
                strFullName = vcardValues.structuredNames[0].given + " " + vcardValues.structuredNames[0].family
                strFirstName = vcardValues.structuredNames[0].given
                strLastName = vcardValues.structuredNames[0].family
            }
            // Up to three emails fill strEmail, strEmail2 and strEmail3 in order; a null value
            // leaves the earlier field value in place.
            if (vcardValues.emails.size > 0) {
                val valuEmail1 = vcardValues.emails[0].value
                if (valuEmail1 != null) {
                    strEmail = valuEmail1
                }
            }
            if (vcardValues.emails.size > 1) {
                val valuEmail2 = vcardValues.emails[1].value
                if (valuEmail2 != null) {
                    strEmail2 = valuEmail2
                }
            }
            if (vcardValues.emails.size > 2) {
                val valuEmail3 = vcardValues.emails[2].value
                if (valuEmail3 != null) {
                    strEmail3 = valuEmail3
                }
            }
            // Only the first address sets the address fields, each one only when its part is
            // present.
            if (vcardValues.addresses.size > 0) {
                val street = vcardValues.addresses[0].streetAddressFull
                val city = vcardValues.addresses[0].locality
                val state = vcardValues.addresses[0].region
                val zipcode = vcardValues.addresses[0].postalCode
                val country = vcardValues.addresses[0].country
                if (street != null) {
                    strStreet = street
                }
                if (city != null) {
                    strCity = city
                }
                if (state != null) {
                    strState = state
                }
                if (zipcode != null) {
                    strZipCode = zipcode
                }
                if (country != null) {
                    strCountry = country
                }
            }
            if (vcardValues.addresses.size > 1) {
                val street = vcardValues.addresses[1].streetAddressFull
                val city = vcardValues.addresses[1].locality
                val state = vcardValues.addresses[1].region
                val zipcode = vcardValues.addresses[1].postalCode
                val country = vcardValues.addresses[1].country
            }
            if (vcardValues.organizations.size > 0) {
                var organisation: String? = null
                if (vcardValues.organizations[0].values.size > 0) {
                    // The cast assumes the first organization value is a String; a value of
                    // another type throws ClassCastException.
                    organisation = vcardValues.organizations[0].values[0] as String
                }
                if (organisation != null) {
                    strOrganisation = organisation
                }
            }
            if (vcardValues.titles.size > 0) {
                val desgnation = vcardValues.titles[0].value
                if (desgnation != null) {
                    strDesignation = desgnation
                }
            }
            if (vcardValues.telephoneNumbers.size > 2) {
                val landLine = vcardValues.telephoneNumbers[2].text
            }
            if (vcardValues.urls.size > 0) {
                val webSite1 = vcardValues.urls[0].value
            }
            if (vcardValues.urls.size > 1) {
                val webSite2 = vcardValues.urls[1].value
            }
        }
    }

}
