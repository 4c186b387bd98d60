package com.norrolio.reachmePlus.vcard.fragments

import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.app.TimePickerDialog
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import butterknife.BindView
import butterknife.ButterKnife
import com.norrolio.reachmePlus.vcard.CalendarHelper
import com.norrolio.reachmePlus.vcard.Model.CRMRequest
import com.norrolio.reachmePlus.vcard.Model.ContactDetails
import com.norrolio.reachmePlus.vcard.R
import com.norrolio.reachmePlus.vcard.Utility.GenerateToken
import com.norrolio.reachmePlus.vcard.Utility.MyUtils
import com.norrolio.reachmePlus.vcard.Utility.Utils
import com.norrolio.reachmePlus.vcard.database.DatabaseHelper
import com.norrolio.reachmePlus.vcard.database.DatabasehelperNote
import com.norrolio.reachmePlus.vcard.network.ApiClient
import com.norrolio.reachmePlus.vcard.network.ApiInterface
import de.hdodenhof.circleimageview.CircleImageView
import retrofit2.Call
import retrofit2.Retrofit
import java.util.ArrayList
import java.util.HashMap
import java.util.Hashtable

class ContactDetailPage : AppCompatActivity(), DatePickerDialog.OnDateSetListener,
    TimePickerDialog.OnTimeSetListener {

    @BindView(R.id.img_account_profile)
    lateinit var img_account_profile: CircleImageView
    @BindView(R.id.txtCompanyName)
    lateinit var txtCompanyName: TextView
    @BindView(R.id.txt_mobile)
    lateinit var txt_mobile: TextView
    @BindView(R.id.ivEdit)
    lateinit var ivEdit: ImageView
    private var contactDetails: List<ContactDetails> = ArrayList()
    private var strContactFrom: String = ""
    private var strUserFirstName: String? = null
    private var strUserLastName: String? = null
    private var strUserMobileNo: String? = null
    var handler: Handler? = null
    var delayTime = 3000
    private var databaseHelper: DatabaseHelper? = null
    private var calendarIdTable: Hashtable<String, String>? = null
    private var dataList: ArrayList<HashMap<Any, Any>>? = null
    private var RemdataList: ArrayList<HashMap<Any, Any>>? = null
    private var HisdtaList: ArrayList<HashMap<Any, Any>>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.my_contact_detail_screen_ui)
        // The bind must follow setContentView so the annotated views can be found.
        ButterKnife.bind(this)
        val bun: Bundle? = this.intent.extras
        if (bun != null) {
            // Every later read uses index 0, so this screen relies on "ContactData" being present
            // in the extras.
            contactDetails = listOf(bun.getSerializable("ContactData") as ContactDetails)
            // The !! throws if "ContactFrom" is missing from the extras.
            strContactFrom = bun.getString("ContactFrom")!!
        }
        val isLog_In: String = MyUtils.getPref(
            this,
            resources.getString(R.string.sharedpreference_isLoggedIn),
            "false"
        )

        // Calendars are listed only when read/write permission is already granted, so the table
        // stays null otherwise.
        if (CalendarHelper.haveCalendarReadWritePermissions(this)) {
            calendarIdTable = CalendarHelper.listCalendarId(this)
            updateCalendarIdSpinner()
        }
        try {
            // Only contacts coming from "App" get the edit icon and the stored profile image.
            if (strContactFrom == "App") {
                ivEdit.visibility = View.VISIBLE
                if (contactDetails.get(0).profileImagePath != null) {
                    val photoUri = Uri.parse(contactDetails.get(0).profileImagePath)
                    if (photoUri != null && photoUri != Uri.EMPTY) {
                        img_account_profile.setImageURI(photoUri)
                    } else {
                        img_account_profile.setImageResource(R.drawable.log_profile)
                    }
                } else {
                    img_account_profile.setImageResource(R.drawable.log_profile)
                }
            } else {
                ivEdit.visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // init() reads the bound views and contactDetails, so it must run after both are set.
        init()
        handler = Handler()
        // Define the code block to be executed
        handler!!.postDelayed(object : Runnable {
            override fun run() {
                if (strRemDateTimeHandler != "" && !TextUtils.isEmpty(strRemDateTimeHandler)) {
                    // if set reminderDate and Time than only execute this code
                    if (isDAteTimeGreater(strRemDateTimeHandler)) {
                        // current time is greater than set date and time
                        // delete this event
                        deleteEvent(strRemEventId)
                    }
                }
                // Repeat this the same runnable code block again after delayTime milliseconds
                handler!!.postDelayed(this, delayTime.toLong())
            }
        }, delayTime.toLong())

        ivPushCRMt.setOnClickListener {
            try {
                if (MyUtils.isNetworkAvailable(this)) {
                    if (isLog_In.equals("true", ignoreCase = true)) {
                        // The button is disabled before the request, so repeated taps cannot push
                        // the same contact twice.
                        ivPushCRMt.isEnabled = false
                        val map = HashMap<String, String>()
                        if (contactDetails.get(0).name != null) {
                            map["fullname"] = contactDetails.get(0).name.toString()
                            val string = contactDetails.get(0).name
                            // A leading blank yields an empty first token, so " Jo Doe" gives an
                            // empty firstname and lastname "Doe".
                            val separated =
                                string!!.split("\\s+".toRegex()).toTypedArray() // split a string based on blank spaces.
                            // Only the first and last tokens are kept. "Ana Maria Lopez" gives
                            // firstname "Ana" and lastname "Lopez", and the middle word is
                            // dropped. A single word sets firstname only, with no lastname key.
                            for (i in separated.indices) {
                                if (i == 0) {
                                    map["firstname"] = separated[i]
                                } else if (i == separated.size - 1) {
                                    map["lastname"] = separated[separated.size - 1]
                                }
                            }
                        }
                        // Kotlin's toString() on a null field yields the text "null", so empty
                        // fields are sent as that word rather than omitted.
                        map["emailaddress1"] = contactDetails.get(0).email.toString()
                        // A country code is joined with one space, so "+1" and "5550100" become
                        // "+1 5550100". An empty code falls back to the bare number.
                        if (contactDetails.get(0).country_code != null && contactDetails.get(
                                0
                            ).country_code!!.length != 0
                        ) {
                            map["mobilephone"] =
                                contactDetails.get(0).country_code.toString() + " " + contactDetails.get(
                                    0
                                ).mobileNo.toString()
                        } else {
                            map["mobilephone"] = contactDetails.get(0).mobileNo.toString()
                        }
                        map["company"] = contactDetails.get(0).organisation.toString()
                        map["jobtitle"] = contactDetails.get(0).designation.toString()
                        map["address1_line1"] = contactDetails.get(0).street.toString()
                        map["address1_city"] = contactDetails.get(0).city.toString()
                        map["address1_stateorprovince"] = contactDetails.get(0).state.toString()
                        map["address1_country"] = contactDetails.get(0).country.toString()
                        map["address1_postalcode"] = contactDetails.get(0).pincode.toString()
                        map["emailaddress2"] = contactDetails.get(0).email2.toString()
                        map["emailaddress3"] = contactDetails.get(0).email3.toString()
                        Log.e("para", map.toString())
                        getToken(map)
                    } else {
                        Utils.showToast(this, "you are not connected to CRM")
                    }
                } else Toast.makeText(this, "Internet not available", Toast.LENGTH_SHORT).show()
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }
    }

    private fun getToken(map: HashMap<String, String>) {
        // A new token is fetched only when the stored one has expired. If that fetch fails,
        // nothing is pushed.
        if (MyUtils.isTokenExpired(this)) {
            val getAccessToken = GenerateToken(this, this)
            getAccessToken.getAccessToken { success ->
                if (success) {
                    pushContactOnCRM(map)
                }
            }
        } else {
            pushContactOnCRM(map)
        }
    }

    private fun pushContactOnCRM(map: HashMap<String, String>) {
        val dialog = ProgressDialog(this)
        try {
            dialog.setCancelable(false)
            dialog.setMessage("Please Wait...")
            dialog.setCancelable(false)
            dialog.show()
            // The token is read from preferences after any refresh in getToken, so the request
            // carries the current one.
            val getToken = MyUtils.getPref(
                this,
                resources.getString(R.string.sharedpreference_token),
                ""
            )
            val retrofit: Retrofit? = ApiClient.getClient1(this)
            val apiService: ApiInterface? = retrofit?.create(ApiInterface::class.java)

            val pushContactCall: Call<Void>? = apiService?.addContact(getToken,map)

            // The dialog is handed to the callback, which is responsible for closing it after the
            // response.
            pushContactCall?.enqueue(PushContactCallback(dialog,this))

        } catch (e: Exception) {
            // This only covers failures while building or enqueuing the request.
            dialog.dismiss()
            e.printStackTrace()
        }
    }

    private fun connectWithCRM(accId: String, secrete: String, contact : CRMRequest.Contact) {
        try {
            val android_id : String = Settings.Secure.getString(
                    contentResolver, Settings.Secure.ANDROID_ID
            )
            val retrofit: Retrofit = ApiClient.newClient(this)!!
            val apiService = retrofit.create(ApiInterface::class.java)
            val crmRequest = CRMRequest()
            crmRequest.accountid = accId
            crmRequest.secrete = secrete
            crmRequest.mode = "PUSH"
            crmRequest.search_firstname = ""
            crmRequest.search_lastname = ""
            crmRequest.search_organisation = ""
            crmRequest.deviceid = android_id
            crmRequest.devicetype = "android"
            // Any of these three being null throws here and lands in the catch below. The sender
            // and mobile are only set when all three are non-empty.
            if(strUserFirstName!! != "" && strUserLastName!! != "" && strUserMobileNo!! != "") {
                crmRequest.mobile = strUserMobileNo
                // The triple-quoted string keeps the braces as literal text, so first name "Jo",
                // last name "Doe" and mobile "5550100" give the sender "{Jo Doe} {5550100}".
                crmRequest.sender = """{$strUserFirstName $strUserLastName} {$strUserMobileNo}"""
            }
            crmRequest.contact = contact
            val progressDialog = ProgressDialog(this)
            progressDialog.setCancelable(false)
            progressDialog.setMessage("Please Wait...")
            progressDialog.setCancelable(false)
            progressDialog.show()

            val Last_FetchDataDate: String = MyUtils.getPref(
                    this,
                    resources.getString(R.string.sharedpreference_EnterPriseAPI),
                    ""
            )

            val call: Call<Void>? = apiService.crmConnectFectchAndAddContact(crmRequest, Last_FetchDataDate)
            call!!.enqueue(ConnectWithCRMCallback(progressDialog, this))
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    private fun init() {
        // All sections start hidden, and the last-note section is shown again further down.
        linear_last_note!!.visibility = View.GONE
        linear_add_note!!.visibility = View.GONE
        linear_history!!.visibility = View.GONE
        linear_reminder!!.visibility = View.GONE
        dataList = ArrayList<HashMap<Any, Any>>()
        RemdataList = ArrayList<HashMap<Any, Any>>()
        HisdtaList = ArrayList<HashMap<Any, Any>>()
        mydb = DatabasehelperNote(applicationContext, "NotesDb", null, 1)
        // "if not exists" makes these statements no-ops after the first open, so existing notes
        // and reminders are kept.
        mydb.query("Create table if not exists tblNotes(ID INTEGER PRIMARY KEY AUTOINCREMENT,NoteDate varchar,NoteComments varchar,ContactId varchar,vchMobileNo varchar)")
        mydb.query("Create table if not exists tblReminder(ID INTEGER PRIMARY KEY AUTOINCREMENT,RemDateTime varchar,RemDate varchar,RemTime varchar,RemComments varchar,ContactId varchar,vchMobileNo varchar,EventId varchar,FullName varchar)")
        txt_name!!.text = contactDetails.get(0).name
        // Only null is checked here, so an empty country code shows a leading space before the
        // number.
        if (contactDetails.get(0).country_code != null) {
            txt_mobile.text =
                contactDetails.get(0).country_code.toString() + " " + contactDetails.get(
                    0
                ).mobileNo.toString()
        } else {
            txt_mobile.text = contactDetails.get(0).mobileNo
        }

        // The designation, not the organisation, is shown in the company-name view.
        if (contactDetails.get(0).designation != null && !TextUtils.isEmpty(contactDetails.get(0).designation)) {
            txtCompanyName.text = contactDetails.get(0).designation
        } else {
            txtCompanyName.text = ""
        }


        back_relative!!.setOnClickListener(View.OnClickListener { finish() })


        linear_add_note!!.visibility = View.GONE
        linear_last_note!!.visibility = View.VISIBLE
        linear_history!!.visibility = View.GONE
        linear_reminder!!.visibility = View.GONE
        databaseHelper = DatabaseHelper(this)
        userQRCodeInfo
        val async: LastNoteAsync = LastNoteAsync()
        async.execute()
        rem_alarm_cancel_txt!!.visibility = View.GONE
        rem_alarmtiming_txt!!.visibility = View.GONE
        val async1: ReminderAsync = ReminderAsync()
        async1.execute()
    }
}
