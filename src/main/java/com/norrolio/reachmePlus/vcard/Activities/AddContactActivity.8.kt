package com.norrolio.reachmePlus.vcard.Activities

import android.content.Intent
import android.net.Uri
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import butterknife.BindView
import com.norrolio.reachmePlus.vcard.Model.ContactDetails
import com.norrolio.reachmePlus.vcard.R
import com.norrolio.reachmePlus.vcard.database.DatabaseHelper
import com.norrolio.reachmePlus.vcard.database.DatabasehelperNote

/**
 * Screen that saves the entered contact either as a new row or over the loaded contactDetails.
 */
class AddContactActivity : AppCompatActivity() {

    private var contactDetails: ContactDetails? = null
    private var strFlag: String = ""
    @BindView(R.id.edt_personname)
    lateinit var edtPersonname: EditText
    @BindView(R.id.edt_lastname)
    lateinit var edtLastname: EditText
    @BindView(R.id.edt_mobile)
    lateinit var edtMobile: EditText
    @BindView(R.id.edt_email)
    lateinit var edtEmail: EditText
    @BindView(R.id.edt_designation_profile)
    lateinit var edtDesignationProfile: EditText
    @BindView(R.id.edt_city)
    lateinit var edtCity: EditText
    @BindView(R.id.edt_state)
    lateinit var edtState: EditText
    @BindView(R.id.edt_country)
    lateinit var edtCountry: EditText
    @BindView(R.id.edt_zip)
    lateinit var edtZip: EditText
    @BindView(R.id.edt_street)
    lateinit var edtStreet: EditText
    @BindView(R.id.edt_organisation)
    lateinit var edtOrganisation: EditText
    private var databaseHelper: DatabaseHelper? = null
    private var selectedImageUri: Uri? = null
    @BindView(R.id.edtAddNote)
    lateinit var edtAddNote: EditText
    private var mydb: DatabasehelperNote? = null
    private var edtCountryCode: TextView? = null
    var strGroupName: String = ""
    private var pushToCRMDetails = ContactDetails()

    fun UpdateContactToDb() {
        // Nothing is saved, and the screen stays open, unless isValid() passes.
        if (isValid()) {
            // Trims every character up to and including the space, not only Unicode whitespace
            val fullName = StringBuilder(edtPersonname.text.toString().trim { it <= ' ' })
                .append(" ").append(edtLastname.text.toString().trim { it <= ' ' }).toString()

            val contactDetails = ContactDetails()
            // Reuses the loaded contact's id so updateContact changes that row.
            // this.contactDetails must be set before this runs, or the !! throws.
            contactDetails.id = this.contactDetails!!.id
            // The stored number keeps digits only, e.g. "+1 (555) 010-2030" becomes "15550102030".
            contactDetails.mobileNo =
                edtMobile.text.toString().trim { it <= ' ' }.replace("[^0-9]".toRegex(), "")
            contactDetails.email = edtEmail.text.toString().trim { it <= ' ' }
            contactDetails.designation = edtDesignationProfile.text.toString()
            contactDetails.city = edtCity.text.toString()
            contactDetails.state = edtState.text.toString()
            contactDetails.country = edtCountry.text.toString()
            contactDetails.pincode = edtZip.text.toString()
            contactDetails.street = edtStreet.text.toString()
            contactDetails.organisation = edtOrganisation.text.toString()
            contactDetails.name = fullName
            contactDetails.columnGroupName = strGroupName
            contactDetails.note = edtAddNote.text.toString()
            contactDetails.note = edtAddNote.text.toString()
            contactDetails.country_flag = strFlag
            // edtCountryCode must be assigned before saving, or the !! throws.
            contactDetails.country_code = edtCountryCode!!.text.toString()
            // With no picked image an empty path is stored, never null.
            if (selectedImageUri != null) {
                contactDetails.profileImagePath = selectedImageUri.toString()
            } else {
                contactDetails.profileImagePath = ""
            }
            pushToCRMDetails=contactDetails


            if (databaseHelper!!.updateContact(contactDetails, strGroupName)) {
                try {
                    // Reminders and notes keyed by the old number are moved to the new one so they
                    // stay linked to this contact. Both numbers are reduced to digits so that
                    // differently formatted entries of the same number still match.
                    mydb!!.query("update  tblReminder set vchMobileNo=" + edtMobile.text.toString()
                        .replace("[^0-9]".toRegex(), "") + "  where vchMobileNo='" +
                            this.contactDetails!!.mobileNo!!.replace("[^0-9]".toRegex(), "") + "'")
                    mydb!!.query("update  tblNotes set vchMobileNo=" + edtMobile.text.toString()
                        .replace("[^0-9]".toRegex(), "") + "  where vchMobileNo='" +
                            this.contactDetails!!.mobileNo!!.replace("[^0-9]".toRegex(), "") + "'")

                } catch (ex: Exception) {
                    // A failure here is only logged. The contact row is already updated, so the
                    // success toast and result still follow.
                    ex.printStackTrace()
                }
                Toast.makeText(
                    this@AddContactActivity,
                    "Contact updated Successfully",
                    Toast.LENGTH_SHORT
                ).show()
                val resultInt = Intent()
                resultInt.putExtra("groupName", strGroupName)
                // The caller gets result code 405, with the contact's group under "groupName".
                setResult(405, resultInt)
                finish()
            } else {
                Toast.makeText(this@AddContactActivity, "Some error occured", Toast.LENGTH_SHORT)
                    .show()
            }
        }

    }


    fun insertContactToDb() {
        // First and last names are joined with one space, e.g. " Ann " and "Lee" give "Ann Lee".
        // An empty last name leaves a trailing space.
        val fullName = StringBuilder(edtPersonname.text.toString().trim { it <= ' ' })
            .append(" ").append(edtLastname.text.toString().trim { it <= ' ' }).toString()


        val contactDetails = ContactDetails()
         contactDetails.mobileNo =
            edtMobile.text.toString().trim { it <= ' ' }.replace("[^0-9]".toRegex(), "")
        contactDetails.email = edtEmail.text.toString().trim { it <= ' ' }
        contactDetails.designation = edtDesignationProfile.text.toString()
        contactDetails.city = edtCity.text.toString()
        contactDetails.state = edtState.text.toString()
        contactDetails.country = edtCountry.text.toString()
        contactDetails.pincode = edtZip.text.toString()
        contactDetails.street = edtStreet.text.toString()
        contactDetails.organisation = edtOrganisation.text.toString()
        contactDetails.name = fullName
        contactDetails.columnGroupName = strGroupName
        contactDetails.note = edtAddNote.text.toString()
        contactDetails.country_flag = strFlag
        contactDetails.country_code = edtCountryCode!!.text.toString()
        if (selectedImageUri != null) {
            contactDetails.profileImagePath = selectedImageUri.toString()
        } else {
            contactDetails.profileImagePath = ""
        }
        pushToCRMDetails = contactDetails
        databaseHelper!!.insertContact(contactDetails, strGroupName)
        try {
            // The old number is read from this.contactDetails. If that is null, the !! throws
            // inside the try and the exception is only logged.
            mydb!!.query("update  tblReminder set vchMobileNo=" + edtMobile.text.toString()
                .replace("[^0-9]".toRegex(), "") + "  where vchMobileNo='" +
                    this.contactDetails!!.mobileNo!!.replace("[^0-9]".toRegex(), "") + "'")
            mydb!!.query("update  tblNotes set vchMobileNo=" + edtMobile.text.toString()
                .replace("[^0-9]".toRegex(), "") + "  where vchMobileNo='" +
                    this.contactDetails!!.mobileNo!!.replace("[^0-9]".toRegex(), "") + "'")

        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
}
