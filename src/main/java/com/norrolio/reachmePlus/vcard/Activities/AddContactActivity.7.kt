package com.norrolio.reachmePlus.vcard.Activities

import android.app.AlertDialog
import android.content.Intent
import android.app.ProgressDialog
import android.provider.Settings
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import butterknife.BindView
import com.norrolio.reachmePlus.vcard.Model.CRMRequest
import com.norrolio.reachmePlus.vcard.Model.ContactDetails
import com.norrolio.reachmePlus.vcard.R
import com.norrolio.reachmePlus.vcard.Utility.MyUtils
import com.norrolio.reachmePlus.vcard.Utility.Utils
import com.norrolio.reachmePlus.vcard.network.ApiClient
import com.norrolio.reachmePlus.vcard.network.ApiInterface
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddContactActivity : AppCompatActivity() {
    private var dialog: AlertDialog? = null
    var edtMobile: EditText? = null
    var edtPersonname: EditText? = null
    var edtLastname: EditText? = null
    private var edtCountryCode: TextView? = null
    @BindView(R.id.edt_email)
    var edtEmail: EditText? = null

    private var strFirstName: String? = null
    private var strLastName: String? = null
    private var strMobileNo: String? = null

    var pushToCRMDetails: ContactDetails? = ContactDetails()

    var strGroupName = ""
    private var isManualentry = true



    /**
     * Asks for confirmation first. OK maps pushToCRMDetails onto a CRMRequest.Contact and sends
     * it, and Cancel returns straight to the caller.
     */
    private fun pushContactToCRM() {
        val alertDialog = AlertDialog.Builder(this)
        alertDialog.setTitle("ReachMePlus")
        alertDialog.setMessage("Do you want to push this@AddContactActivity contact on CRM??")
        alertDialog.setCancelable(false)
        alertDialog.setPositiveButton("OK") { dialog, which ->
            dialog.dismiss()
            try {
                if (pushToCRMDetails!=null) {
                    val contact = CRMRequest.Contact()
                    // Display Name
                    if (pushToCRMDetails!!.name != null) {
                        val delims = "\\s+"
                        // Splits on runs of whitespace: the first token becomes fname and the last
                        // becomes lname, and middle tokens are dropped. "Ann Marie Lee" gives
                        // "Ann"/"Lee". A single word sets only fname, and leading whitespace makes
                        // the first token empty.
                        val tokens = pushToCRMDetails!!.name!!.split(delims.toRegex()).toTypedArray()
                        for (k in tokens.indices) {
                            if (k == 0) {
                                contact.fname = tokens[k]
                            } else if (k == tokens.size - 1) {
                                contact.lname = tokens[tokens.size - 1]

                            }
                        }
                    }
                    // Mobile NUmber
                    if (pushToCRMDetails!!.country_code != null && pushToCRMDetails!!.country_code!!.length != 0) {
                        // The code and number are joined with one space, so "91" and "98765"
                        // become "91 98765". With no code, the number is sent as it is.
                        contact.mobile = pushToCRMDetails!!.country_code.toString() + " " + pushToCRMDetails!!.mobileNo
                    } else {
                        contact.mobile = pushToCRMDetails!!.mobileNo
                    }

                    // Email
                    contact.email = pushToCRMDetails!!.email

                    // Work Title
                    contact.designation = pushToCRMDetails!!.designation

                    // Organisation
                    contact.organization = pushToCRMDetails!!.organisation

                    // Street
                    contact.street = pushToCRMDetails!!.street

                    // City
                    contact.city = pushToCRMDetails!!.city

                    // State
                    contact.state = pushToCRMDetails!!.state

                    // Postal Code
                    contact.pinCode = pushToCRMDetails!!.pincode

                    // Country
                    contact.country = pushToCRMDetails!!.country

                    // Group Name
                    contact.groupname = pushToCRMDetails!!.columnGroupName

                    // Created date
                    contact.date = Utils.getCreatedDate()

                    // Work Website
                    contact.workwesite = pushToCRMDetails!!.webAddress

                    // Personal Website
                    contact.personalwesite = pushToCRMDetails!!.personalWebsite

                    // Additional Email
                    contact.email1 = pushToCRMDetails!!.email2

                    // Additional Email
                    contact.email2 = pushToCRMDetails!!.email3
                    // Country Code
                    contact.countryCode = pushToCRMDetails!!.country_code
                    // Country Flag
                    contact.country_flag = pushToCRMDetails!!.country_flag

                    // ************* CRM Connectivity *****************
                    connectWithCRM(
                        MyUtils.getPref(
                            this@AddContactActivity,
                            this@AddContactActivity.resources.getString(R.string.sharedpreference_account_id),
                            ""
                        ),
                        MyUtils.getPref(
                            this@AddContactActivity,
                            this@AddContactActivity.resources.getString(R.string.sharedpreference_secrete),
                            ""
                        ), contact
                    )
                }
            } catch (e: Exception) {
                // A mapping failure is only logged. The dialog is already dismissed and the
                // activity stays open without a result.
                e.printStackTrace()
            }
        }.setNegativeButton("Cancel") { dialog, which ->
            dialog.dismiss()
            // Cancel still returns the 405 result with the group name, just without pushing.
            changeFragment()
        }.create().show()

    }


    private fun connectWithCRM(accId: String, Securekey: String, contact: CRMRequest.Contact) {
        try {
            // Identifies this device to the CRM together with devicetype "android".
            val android_id = Settings.Secure.getString(
                this.contentResolver,
                Settings.Secure.ANDROID_ID
            )
            val apiInterface =
                ApiClient.newClient(this)!!.create(ApiInterface::class.java) as ApiInterface
            val contactFeshRequest = CRMRequest()
            contactFeshRequest.accountid = accId
            contactFeshRequest.secrete = Securekey
            contactFeshRequest.mode = "PUSH"
            contactFeshRequest.search_firstname = ""
            contactFeshRequest.search_lastname = ""
            contactFeshRequest.search_organisation = ""
            contactFeshRequest.contact = contact
            contactFeshRequest.deviceid = android_id
            contactFeshRequest.devicetype = "android"

            // strFirstName, strLastName and strMobileNo must be non-null here. A null throws, and
            // the outer catch ends the method before the loader or request.
            if (strFirstName!!.contentEquals("") || strLastName!!.contentEquals("")) {
                // Sender is left unset
            } else if (strMobileNo!!.contentEquals("")) {
                // Sender is left unset
            } else {
                contactFeshRequest.mobile = strMobileNo
                // The format is "{first last} {mobile}", e.g. "{Ann Lee} {98765}". It is set only
                // when all three parts are non-empty.
                contactFeshRequest.sender = "{" + strFirstName + " " + strLastName + "} " + "{" + strMobileNo + "}"
            }

            // The loader is not cancelable and is dismissed in both callbacks, which blocks a
            // second push while one is in flight.
            val loader = ProgressDialog(this)
            loader.setCancelable(false)
            loader.setMessage("Please Wait...")
            loader.setCancelable(false)
            loader.show()

            // This is the value stored under the sharedpreference_EnterPriseAPI key, or "" if it
            // was never stored. It is sent alongside the request.
            val Last_FetchDataDate = MyUtils.getPref(
                this@AddContactActivity,
               this@AddContactActivity. resources.getString(R.string.sharedpreference_EnterPriseAPI),
                ""
            )
            val commonResponseCall = apiInterface.crmConnectFectchAndAddContact(
                contactFeshRequest,
                Last_FetchDataDate
            )
            commonResponseCall!!.enqueue(
                object : Callback<Void> {
                    // Retrofit calls onResponse for any HTTP status, error codes included, so the
                    // activity closes with a result whenever the server answers.
                    override fun onResponse(call: Call<Void>, response: Response<Void>) {
                        loader.dismiss()
                        this@AddContactActivity.changeFragment()
                    }

                    // On a network failure the activity stays open and no result is set, so the
                    // user can try again.
                    override fun onFailure(call: Call<Void>, t: Throwable) {
                        loader.dismiss()
                        t.printStackTrace()
                    }
                }
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun changeFragment() {
        val intent=Intent()
        intent.putExtra("groupName",strGroupName)
        // The caller reads result code 405 and the "groupName" extra to know which group was
        // touched.
        setResult(405, intent)
        finish()
    }

    /**
     * Checks run in order and stop at the first failure, which shows a message and returns false.
     */
    fun isValid(): Boolean {
        // trim { it <= ' ' } strips spaces and control characters, so the length check below
        // counts only the inner text.
        if (edtMobile!!.text.toString().trim { it <= ' ' }.isEmpty()) {
            Toast.makeText(this, "Enter Mobile No", Toast.LENGTH_SHORT).show()
            return false
        }
        if (edtMobile!!.text.toString().trim { it <= ' ' }.length < 5) {
            Toast.makeText(this, "Please enter valid MobileNo", Toast.LENGTH_SHORT).show()
            return false
        }
        if (edtPersonname!!.text.toString().trim { it <= ' ' }.isEmpty()) {
            Toast.makeText(this, "Enter First Name", Toast.LENGTH_SHORT).show()
            return false
        }
        if (edtLastname!!.text.toString().trim { it <= ' ' }.isEmpty()) {
            Toast.makeText(this, "Enter Last Name", Toast.LENGTH_SHORT).show()
            return false
        }
        if (edtCountryCode!!.text.toString().trim { it <= ' ' }.isEmpty()) {
            Toast.makeText(this, "Please enter valid Country code", Toast.LENGTH_SHORT).show()
            return false
        }
        if (strGroupName.isEmpty()) {
            Toast.makeText(
                this,
                "Please select or add a new group. It will help you group your contacts.",
                Toast.LENGTH_SHORT
            ).show()
            return false
        }
        // Email is required for manual entry. Otherwise it is checked only when non-empty, and the
        // error is shown on the field instead of a toast.
        if(isManualentry){
            if(edtEmail!!.text.toString().isNullOrEmpty()){
                Toast.makeText(this, "Enter email.", Toast.LENGTH_SHORT).show()
                return false
            }
            else if(!MyUtils.isValidEmailID(edtEmail!!.text.toString())){
                Utils.showToast(this,"enter valid email")
                return false
            }

        } else if (edtEmail!!.text.toString() != null && !edtEmail!!.text.toString()
                .isEmpty() && !MyUtils.isValidEmailID(edtEmail!!.text.toString())
        ) {
            edtEmail!!.requestFocus()
            edtEmail!!.setError("Please enter a valid email")
            return false
        }
        return true
    }
}
