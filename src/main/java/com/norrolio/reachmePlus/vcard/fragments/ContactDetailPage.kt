/*
 * Shows one contact handed over in the "ContactData" extra and offers calling, SMS, WhatsApp,
 * email, sharing the user's own card through a link, pushing the contact to a CRM, and notes and
 * reminders. Notes and reminders live in two SQLite tables keyed by the contact's mobile number.
 * AsyncTask inner classes load and save them, and they run one after another on the default serial
 * executor. Reminders are also written as calendar events, and a handler polls every three seconds
 * and deletes the event once its time is no longer in the future. ButterKnife binds the views and
 * routes taps to onClick, which switches among four panels.
 */
package com.norrolio.reachmePlus.vcard.fragments

import android.Manifest
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.app.TimePickerDialog
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.provider.CalendarContract
import android.provider.ContactsContract
import android.provider.Settings
import android.text.TextUtils
import android.text.format.DateFormat
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.TimePicker
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.karumi.dexter.Dexter
import com.norrolio.reachmePlus.vcard.Activities.EditContactActivity
import com.norrolio.reachmePlus.vcard.Adapter.NotesHistoryAdapter
import com.norrolio.reachmePlus.vcard.CalendarHelper
import com.norrolio.reachmePlus.vcard.Model.CRMRequest
import com.norrolio.reachmePlus.vcard.Model.CheckwaRequest
import com.norrolio.reachmePlus.vcard.Model.CheckwaResponse
import com.norrolio.reachmePlus.vcard.Model.ContactDetails
import com.norrolio.reachmePlus.vcard.Model.ExportContactReq
import com.norrolio.reachmePlus.vcard.R
import com.norrolio.reachmePlus.vcard.Utility.GenerateToken
import com.norrolio.reachmePlus.vcard.Utility.MyUtils
import com.norrolio.reachmePlus.vcard.Utility.Utils
import com.norrolio.reachmePlus.vcard.database.DatabaseHelper
import com.norrolio.reachmePlus.vcard.database.DatabasehelperNote
import com.norrolio.reachmePlus.vcard.network.ApiClient
import com.norrolio.reachmePlus.vcard.network.ApiInterface

import de.hdodenhof.circleimageview.CircleImageView
import ezvcard.Ezvcard
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Arrays
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Hashtable

/**
 * Acts as its own date and time callback: the reminder field opens a DatePickerDialog with this
 * activity as listener, and onDateSet then opens a TimePickerDialog the same way, so onTimeSet
 * works with the date that onDateSet stored.
 */
class ContactDetailPage : AppCompatActivity(), DatePickerDialog.OnDateSetListener,
    TimePickerDialog.OnTimeSetListener {
    // Initialize the global variables for widgets and datas after define...
    private var strUserFirstName: String? = null
    /**
     * strUserLastName and the user fields around it describe the device user, not the shown
     * contact. userQRCodeInfo fills them from the stored QR vCard, and the share popup builds its
     * link and message from them.
     */
    private var strUserLastName: String? = null
    /**
     * Given and family name of the user joined by one space. It is passed to
     * Utils.getLinkForPopup, with "" while it is still null.
     */
    private var strFullName: String? = null
    private var strUserDesignation: String? = null
    /**
     * Holds digits only: userQRCodeInfo puts the "country_code" preference in front and strips
     * every non-digit, so "+1" with "555-01" becomes "155501".
     */
    private var strUserMobileNo: String? = null
    private var strOrganisation: String? = null
    /**
     * Shows the contact's stored image only when ContactFrom is "App".
     */
    @BindView(R.id.img_account_profile)
    lateinit var img_account_profile: CircleImageView
    @BindView(R.id.txt_name)
    lateinit var txt_name: TextView
    @BindView(R.id.txt_mobile)
    lateinit var txt_mobile: TextView
    @BindView(R.id.txtCompanyName)
    lateinit var txtCompanyName: TextView
    private var mBitmap: Bitmap? = null
    /**
     * Starts the CRM push. Its listener disables it while a push is under way, and the shown code
     * re-enables it only when token generation fails.
     */
    @BindView(R.id.ivPushCRMt)
    lateinit var ivPushCRMt: ImageView

    /**
     * Visible only for "App" contacts; it opens EditContactActivity with the same two extras.
     */
    @BindView(R.id.ivEdit)
    lateinit var ivEdit: ImageView


    @BindView(R.id.root)
    lateinit var root_view: RelativeLayout


    /**
     * One of four panels (add note, history, last note, reminder). Every tab branch of onClick
     * makes exactly one of them visible and expands the add-note, history and reminder panels as
     * bottom sheets.
     */
    @BindView(R.id.linear_add_note)
    lateinit var linear_add_note: LinearLayout
    @BindView(R.id.linear_history)
    lateinit var linear_history: LinearLayout
    @BindView(R.id.linear_last_note)
    lateinit var linear_last_note: LinearLayout
    @BindView(R.id.linear_reminder)
    lateinit var linear_reminder: LinearLayout

    /**
     * The four tab icons, and the four tab labels further down, are tinted hint_color when their
     * tab is selected and text__bottom_color otherwise.
     */
    @BindView(R.id.his_img)
    lateinit var his_img: ImageView
    @BindView(R.id.lastnote_img)
    lateinit var lastnote_img: ImageView
    @BindView(R.id.addnote_img)
    lateinit var addnote_img: ImageView
    @BindView(R.id.rem_img)
    lateinit var rem_img: ImageView

    @BindView(R.id.whatsapp_cardview)
    lateinit var whatsapp_cardview: CardView

    @BindView(R.id.back_relative)
    lateinit var back_relative: RelativeLayout

    /**
     * Opened in init on the "NotesDb" database. Every async task uses it, so init must run before
     * any of them.
     */
    lateinit var mydb: DatabasehelperNote


    @BindView(R.id.scrollView)
    lateinit var scrollView: NestedScrollView

    /**
     * Reassigned to the behaviour of whichever panel was opened last, and only used to set that
     * panel's peek height.
     */
    private lateinit var mBottomSheetBehaviour: BottomSheetBehavior<*>

    private var mLayoutManagerForApp: LinearLayoutManager? = null

    //Add Notes TextView..
    @BindView(R.id.addnote_txtbottom)
    lateinit var addnote_txtbottom: TextView
    @BindView(R.id.lasnote_txtbottom)
    lateinit var lasnote_txtbottom: TextView
    @BindView(R.id.his_txtbottom)
    lateinit var his_txtbottom: TextView
    @BindView(R.id.rem_txtbottom)
    lateinit var rem_txtbottom: TextView

    //Add NotesList...
    @BindView(R.id.recycler_history_note)
    lateinit var recycler_history_note: RecyclerView



    /**
     * Set only when showPopupForShareDyanamicLink creates the share popup. The popup's listeners
     * and relayDetailClick dismiss it, so reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var dialogDynamicLink: AlertDialog

    @BindView(R.id.datetv_lastnote)
    lateinit var datetv_lastnote: TextView

    @BindView(R.id.last_note_bottom)
    lateinit var last_note_bottom: LinearLayout


    /**
     * This pair and the rem_ pair below are shown only when ReminderAsync finds a stored reminder.
     * Tapping a timing text reloads the reminder, and tapping a cancel text asks before deleting
     * it.
     */
    @BindView(R.id.alarmtiming_txt)
    lateinit var alarmtiming_txt: TextView

    @BindView(R.id.alarm_cancel_txt)
    lateinit var alarm_cancel_txt: TextView
    @BindView(R.id.rem_alarmtiming_txt)
    lateinit var rem_alarmtiming_txt: TextView

    @BindView(R.id.rem_alarm_cancel_txt)
    lateinit var rem_alarm_cancel_txt: TextView



    //Add Notes ID'S
    @BindView(R.id.last_note_comment)
    lateinit var last_note_comment: TextView

    /**
     * InsertNoteAsync saves its text and clears it afterwards. onNoteSave refuses only a
     * zero-length text, so a note of spaces is saved.
     */
    @BindView(R.id.et_notes)
    lateinit var et_notes: EditText

    @BindView(R.id.btnSubmit)
    lateinit var btnSubmit: AppCompatButton


    //Reminder ID's
    @BindView(R.id.et_remind_time)
    lateinit var et_remind_time: TextView
    /**
     * et_remind_time above shows the picked moment as text, and that text is also saved into
     * RemDateTime. This field's text becomes the calendar event's first text argument and the
     * RemComments column.
     */
    @BindView(R.id.et_remind_Comments)
    lateinit var et_remind_Comments: EditText

    @BindView(R.id.btn_reminderSubmit)
    lateinit var btn_reminderSubmit: AppCompatButton

    var mView: View? = null

    /**
     * month, year and day only seed the DatePickerDialog with today, with month zero-based as in
     * Calendar.MONTH. The picked values go into myMonth, myYear and myday.
     */
    private var month = 0

    private var year: Int = 0

    /**
     * minute and hour hold the current time, taken in onDateSet to preset the TimePickerDialog.
     */
    private var minute = 0

    /**
     * Holds the latest note row. LastNoteAsync clears and refills it in the background and reads
     * index 0 on the main thread; it holds a "No Data Available" placeholder when the contact has
     * no notes.
     */
    private lateinit var dataList: ArrayList<HashMap<Any, Any>>

    /**
     * All notes of the contact, newest first. NotesHistoryAsync passes this same list object to
     * NotesHistoryAdapter.
     */
    private lateinit var HisdtaList: ArrayList<HashMap<Any, Any>>

    /**
     * Holds the latest reminder row, or a placeholder whose EventId, date and time fields are
     * empty strings.
     */
    private lateinit var RemdataList: ArrayList<HashMap<Any, Any>>

    /**
     * Scratch row shared by all async tasks. Each row gets a fresh HashMap before it is filled, so
     * no two list entries share one map.
     */
    private lateinit var map: HashMap<Any, Any>

    private lateinit var notesHistoryAdapter: NotesHistoryAdapter

    /**
     * Created in init just before userQRCodeInfo reads myQrDetails from it; sendOverSMS reads the
     * same rows later.
     */
    private  var databaseHelper: DatabaseHelper?=null

    private var hour: Int = 0

    private var day = 0

    /**
     * Runs the reminder expiry check every delayTime milliseconds on the main thread. onDestroy
     * clears it.
     */
    var handler: Handler? = null

    /**
     * Poll period in milliseconds: 3000 gives one reminder expiry check every three seconds.
     */
    private var delayTime = 3000

    private var strConatctData: String? = null
    private var strState: String? = null
    private var strCity: String? = null
    private var strCountry: String? = null
    private var strStreet: String? = null
    private var strZipCode: String? = null
    private var strEmail: String? = null
    private var strEmail2: String? = null
    private var strEmail3: String? = null
    private var strrecipient: String = ""
    private var strMSg: String = ""
    /**
     * userQRCodeInfo fills it with the user's mobile number, full name and first email.
     */
    private val exportRequest: ExportContactReq = ExportContactReq()
    /**
     * Holds the single contact from the "ContactData" extra, and every action reads index 0. init
     * reads it outside any try, so the activity needs that extra.
     */
    var contactDetails: List<ContactDetails> = ArrayList()
    /**
     * The picked reminder moment in the form "M - d - yyyy H : m :00", set by onTimeSet. It stays
     * empty until a time is picked, which is what btn_reminderSubmit checks.
     */
    private var strRemDateTime:String= ""
    /**
     * Short weekday name of the picked date, formatted with "EEE" in the default locale.
     */
    private var dayname:String= ""

    @BindView(R.id.calendarIdSpinner)
    lateinit var calendarIdSpinner: Spinner

    /**
     * The picked date and time. myMonth is zero-based, so every string built from it adds one.
     */
    private var myYear = 0
    private var myday = 0
    private var myMonth = 0
    private var myHour = 0
    private var myMinute = 0
    /**
     * Integer id of the calendar selected in calendarIdSpinner, parsed from the matching
     * calendarIdTable value.
     */
    private var calendar_id = 0

    /**
     * Reused to resolve actionBarSize each time a panel is expanded.
     */
    private var tv = TypedValue()

    /**
     * Maps each spinner entry to a calendar id string. It stays null when calendar permission is
     * missing at start, and then addNewEvent lists the calendars again instead of adding an event.
     */
    private var calendarIdTable: Hashtable<String, String>? = null

    /**
     * "H:m" without padding, so 14 and 5 give "14:5"; stored in the RemTime column.
     */
    private var strRemTime: String = ""
    /**
     * RemDate and RemTime of the stored reminder joined by a space, for example "3 - 9 - yyyy
     * 14:5". An empty value means no reminder, and the polling runnable then does nothing.
     */
    private var strRemDateTimeHandler: String = ""

    /**
     * "M - d - yyyy" with spaces around the dashes, the form that isDAteTimeGreater and the alarm
     * text conversion read back.
     */
    private var strRemDate: String = ""

    /**
     * Calendar event id returned by MakeNewCalendarEntry or loaded with the latest reminder row.
     * deleteEvent parses it as a Long.
     */
    private var strRemEventId: String = ""

    /**
     * "App" marks a contact held by this app. Only then are the edit icon and profile image shown
     * and the country code put in front of WhatsApp numbers.
     */
    private var strContactFrom:String = ""

    var sendto = ""
    var subject = ""
    var isSuccess = false

    private val STORAGE_REQUEST = 1

    /**
     * Reads the extras, fills the header, loads notes and reminders, starts the reminder polling
     * and wires the CRM push button. The polling and every later action depend on init having run
     * first.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.my_contact_detail_screen_ui)
        // Binding must follow setContentView so that the @BindView fields and the @OnClick handler
        // find their views.
        ButterKnife.bind(this)
        val bun: Bundle? = this.intent.extras
        if (bun != null) {
            // The extra is cast straight to ContactDetails, so it must have been put as a
            // Serializable of that type.
            contactDetails = listOf(bun.getSerializable("ContactData") as ContactDetails)
            // When extras are present, "ContactFrom" must be among them, since !! fails on a
            // missing value.
            strContactFrom = bun.getString("ContactFrom")!!
        }
        // Read once. The push listener below captures this value, so a later login only counts
        // after the activity is created again.
        val isLog_In: String = MyUtils.getPref(
            this,
            resources.getString(R.string.sharedpreference_isLoggedIn),
            "false"
        )

        // Without calendar permission the spinner stays empty and calendarIdTable stays null until
        // addNewEvent tries again.
        if (CalendarHelper.haveCalendarReadWritePermissions(this)) {
            calendarIdTable = CalendarHelper.listCalendarId(this)
            updateCalendarIdSpinner()
        }
        try {
            if (strContactFrom == "App") {
                ivEdit.visibility = View.VISIBLE
                // A missing or empty image path falls back to the log_profile drawable.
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

        init()
        // Created on the main thread, so the posted runnable also runs there and may touch views
        // and start tasks.
        handler = Handler()
        // Define the code block to be executed
        handler!!.postDelayed(object : Runnable {
            override fun run() {
                // Once the stored reminder time is no longer later than now, deleteEvent removes
                // the calendar event and the reminder rows. The reload that follows finds no row
                // and empties strRemDateTimeHandler, so later polls skip this block.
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

        // A push needs network and a login preference of "true". The button is disabled first, so
        // further taps do nothing while the token and the request are under way.
        ivPushCRMt.setOnClickListener {
            try {
                if (MyUtils.isNetworkAvailable(this)) {
                    if (isLog_In.equals("true", ignoreCase = true)) {
                        ivPushCRMt.isEnabled = false
                        val map = HashMap<String, String>()
                        // The name is split on runs of whitespace. "A B C" sends firstname "A" and
                        // lastname "C" and drops "B". A single word sends only firstname, and a
                        // leading space makes firstname empty.
                        if (contactDetails.get(0).name != null) {
                            map["fullname"] = contactDetails.get(0).name.toString()
                            val string = contactDetails.get(0).name
                            val separated =
                                string!!.split("\\s+".toRegex()).toTypedArray() // split a string based on blank spaces.
                            for (i in separated.indices) {
                                if (i == 0) {
                                    map["firstname"] = separated[i]
                                } else if (i == separated.size - 1) {
                                    map["lastname"] = separated[separated.size - 1]
                                }
                            }
                        }
                        // toString() on a null field gives the text "null", so missing values
                        // below are sent as that word.
                        map["emailaddress1"] = contactDetails.get(0).email.toString()
                        // With a non-empty country code, the phone is sent as the code, a space
                        // and the number; otherwise it is the number alone.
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
                        // getToken refreshes the token when needed and then sends this map.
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

    /**
     * Checks the stored token with MyUtils.isTokenExpired. An expired token is refreshed through
     * GenerateToken first, and only a successful refresh goes on to pushContactOnCRM; a valid
     * token goes there directly.
     */
    private fun getToken(map: HashMap<String, String>) {
        if (MyUtils.isTokenExpired(this)) {
            val getAccessToken = GenerateToken(this, this)
            getAccessToken.getAccessToken { success ->
                if (success) {
                    pushContactOnCRM(map)
                } else {
                    // runOnUiThread moves the button and toast updates onto the main thread,
                    // whichever thread calls back.
                    runOnUiThread {
                        ivPushCRMt.isEnabled = true
                        Toast.makeText(this, "Unable to connect to CRM", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        } else {
            pushContactOnCRM(map)
        }
    }

    /**
     * Sends the map with the stored token through ApiClient.getClient1. The progress dialog goes
     * to PushContactCallback, which then holds it; the catch dismisses it when the call cannot be
     * set up.
     */
    private fun pushContactOnCRM(map: HashMap<String, String>) {
        val dialog = ProgressDialog(this)
        try {
            dialog.setCancelable(false)
            dialog.setMessage("Please Wait...")
            dialog.setCancelable(false)
            dialog.show()
            val getToken = MyUtils.getPref(
                this,
                resources.getString(R.string.sharedpreference_token),
                ""
            )
            val retrofit: Retrofit? = ApiClient.getClient1(this)
            val apiService: ApiInterface? = retrofit?.create(ApiInterface::class.java)

            val pushContactCall: Call<Void>? = apiService?.addContact(getToken,map)

            pushContactCall?.enqueue(PushContactCallback(dialog,this))

        } catch (e: Exception) {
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
            if(strUserFirstName!! != "" && strUserLastName!! != "" && strUserMobileNo!! != "") {
                crmRequest.mobile = strUserMobileNo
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
            call!!.enqueue(ContactCrmCallback(progressDialog, this))
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
    }

    /**
     * Creates the two tables when missing and fills the header from contactDetails[0]. It then
     * shows only the last-note panel and queues LastNoteAsync and ReminderAsync.
     */
    private fun init() {
        linear_last_note!!.visibility = View.GONE
        linear_add_note!!.visibility = View.GONE
        linear_history!!.visibility = View.GONE
        linear_reminder!!.visibility = View.GONE
        dataList = ArrayList<HashMap<Any, Any>>()
        RemdataList = ArrayList<HashMap<Any, Any>>()
        HisdtaList = ArrayList<HashMap<Any, Any>>()
        // Database "NotesDb" at version 1, used through DatabasehelperNote's raw SQL methods.
        mydb = DatabasehelperNote(applicationContext, "NotesDb", null, 1)
        // Notes are later matched by vchMobileNo, not ContactId. NoteDate holds text such as
        // "09-03-yyyy 02:05 PM", written by InsertNoteAsync.
        mydb.query("Create table if not exists tblNotes(ID INTEGER PRIMARY KEY AUTOINCREMENT,NoteDate varchar,NoteComments varchar,ContactId varchar,vchMobileNo varchar)")
        // RemDate and RemTime keep the parseable parts of the reminder moment, while RemDateTime
        // keeps the display text from et_remind_time. EventId links the row to its calendar event.
        mydb.query("Create table if not exists tblReminder(ID INTEGER PRIMARY KEY AUTOINCREMENT,RemDateTime varchar,RemDate varchar,RemTime varchar,RemComments varchar,ContactId varchar,vchMobileNo varchar,EventId varchar,FullName varchar)")
        txt_name!!.text = contactDetails.get(0).name
        // A non-null country code is shown with a space before the number, so an empty code gives
        // a leading space.
        if (contactDetails.get(0).country_code != null) {
            txt_mobile.text =
                contactDetails.get(0).country_code.toString() + " " + contactDetails.get(
                    0
                ).mobileNo.toString()
        } else {
            txt_mobile.text = contactDetails.get(0).mobileNo
        }

        // The designation fills txtCompanyName, and a null or empty one clears it.
        if (contactDetails.get(0).designation != null && !TextUtils.isEmpty(contactDetails.get(0).designation)) {
            txtCompanyName.text = contactDetails.get(0).designation
        } else {
            txtCompanyName.text = ""
        }


        back_relative!!.setOnClickListener(View.OnClickListener { finish() })


        // These settings replace the ones at the top of init and leave only the last-note panel
        // visible.
        linear_add_note!!.visibility = View.GONE
        linear_last_note!!.visibility = View.VISIBLE
        linear_history!!.visibility = View.GONE
        linear_reminder!!.visibility = View.GONE
        databaseHelper = DatabaseHelper(this)
        // The property is read only for its getter's side effects, and it needs databaseHelper
        // from the line before.
        userQRCodeInfo
        // AsyncTask.execute queues both tasks on one background thread, so ReminderAsync runs
        // after LastNoteAsync has finished.
        val async: LastNoteAsync = LastNoteAsync()
        async.execute()
        // The rem_ alarm views stay hidden until ReminderAsync finds a stored reminder.
        rem_alarm_cancel_txt!!.visibility = View.GONE
        rem_alarmtiming_txt!!.visibility = View.GONE
        val async1: ReminderAsync = ReminderAsync()
        async1.execute()
    }

    /**
     * ButterKnife sends taps on every id listed here to onClick, which tells them apart by view
     * id.
     */
    @OnClick(
        R.id.last_note_bottom,
        R.id.add_note_bottom,
        R.id.whatsapp_cardview,
        R.id.whatsapp_call_cardview,
        R.id.reminder_bottom,
        R.id.history_bottom,
        R.id.voice_call_cardview,
        R.id.btnSubmit,
        R.id.sms_cardview,
        R.id.share_my_card_cardview,
        R.id.btn_reminderSubmit,
        R.id.email_cardview,
        R.id.alarmtiming_txt,
        R.id.alarm_cancel_txt,
        R.id.rem_alarmtiming_txt,
        R.id.rem_alarm_cancel_txt,
        R.id.et_remind_time,
        R.id.ivEdit
    )
    fun onClick(v: View) {
        when (v.id) {
            // Selecting the last-note tab restyles the four tabs, shows only its panel and reloads
            // both the last note and the latest reminder.
            R.id.last_note_bottom -> {
                lastnote_img.setColorFilter(ContextCompat.getColor(applicationContext, R.color.hint_color))
                addnote_img.setColorFilter(ContextCompat.getColor(applicationContext, R.color.text__bottom_color))
                his_img.setColorFilter(ContextCompat.getColor(applicationContext, R.color.text__bottom_color))
                rem_img.setColorFilter(ContextCompat.getColor(applicationContext, R.color.text__bottom_color))

                lasnote_txtbottom.setTextColor(resources.getColor(R.color.hint_color))
                addnote_txtbottom.setTextColor(resources.getColor(R.color.text__bottom_color))
                his_txtbottom.setTextColor(resources.getColor(R.color.text__bottom_color))
                rem_txtbottom.setTextColor(resources.getColor(R.color.text__bottom_color))
                linear_add_note.visibility = View.GONE
                linear_last_note.visibility = View.VISIBLE
                linear_history.visibility = View.GONE
                linear_reminder.visibility = View.GONE


                val lastNoteAsync = LastNoteAsync()
                lastNoteAsync.execute()

                val listAsync = ReminderAsync()
                listAsync.execute()
            }
            R.id.add_note_bottom -> {
                lastnote_img.setColorFilter(ContextCompat.getColor(applicationContext, R.color.text__bottom_color))
                addnote_img.setColorFilter(ContextCompat.getColor(applicationContext, R.color.hint_color))
                his_img.setColorFilter(ContextCompat.getColor(applicationContext, R.color.text__bottom_color))
                rem_img.setColorFilter(ContextCompat.getColor(applicationContext, R.color.text__bottom_color))

                lasnote_txtbottom.setTextColor(resources.getColor(R.color.text__bottom_color))
                addnote_txtbottom.setTextColor(resources.getColor(R.color.hint_color))
                his_txtbottom.setTextColor(resources.getColor(R.color.text__bottom_color))
                rem_txtbottom.setTextColor(resources.getColor(R.color.text__bottom_color))
                linear_add_note.visibility = View.VISIBLE
                linear_last_note.visibility = View.GONE
                linear_history.visibility = View.GONE
                linear_reminder.visibility = View.GONE

                // BottomSheetBehavior.from needs the panel to carry a BottomSheetBehavior inside a
                // CoordinatorLayout, or it throws IllegalArgumentException.
                mBottomSheetBehaviour = BottomSheetBehavior.from(linear_add_note)

                // The peek height becomes the theme's action bar height in pixels. When the theme
                // lacks actionBarSize, the peek height is left as it was.
                if (theme.resolveAttribute(R.attr.actionBarSize, tv, true)) {
                    val actionBarHeight = TypedValue.complexToDimensionPixelSize(
                        tv.data,
                        resources.displayMetrics
                    )
                    mBottomSheetBehaviour.setPeekHeight(actionBarHeight)
                }

                // Expands the sheet when the 200 ms timer finishes. onTick does nothing, so the
                // timer only delays the expansion.
                object : CountDownTimer(200, 100) {
                    override fun onTick(millisUntilFinished: Long) {

                    }

                    override fun onFinish() {
                        BottomSheetBehavior.from(linear_add_note)
                            .setState(BottomSheetBehavior.STATE_EXPANDED)
                    }
                }.start()

            }
            R.id.history_bottom -> {
                lastnote_img.setColorFilter(ContextCompat.getColor(applicationContext, R.color.text__bottom_color))
                addnote_img.setColorFilter(ContextCompat.getColor(applicationContext, R.color.text__bottom_color))
                his_img.setColorFilter(ContextCompat.getColor(applicationContext, R.color.hint_color))
                rem_img.setColorFilter(ContextCompat.getColor(applicationContext, R.color.text__bottom_color))

                lasnote_txtbottom.setTextColor(resources.getColor(R.color.text__bottom_color))
                addnote_txtbottom.setTextColor(resources.getColor(R.color.text__bottom_color))
                his_txtbottom.setTextColor(resources.getColor(R.color.hint_color))
                rem_txtbottom.setTextColor(resources.getColor(R.color.text__bottom_color))
                linear_add_note.visibility = View.GONE
                linear_last_note.visibility = View.GONE
                linear_history.visibility = View.VISIBLE
                linear_reminder.visibility = View.GONE


                // History is reloaded from the database each time this tab opens.
                val notesHistoryAsync = NotesHistoryAsync()
                notesHistoryAsync.execute()

                mBottomSheetBehaviour = BottomSheetBehavior.from(linear_history)

                if (theme.resolveAttribute(R.attr.actionBarSize, tv, true)) {
                    val actionBarHeight = TypedValue.complexToDimensionPixelSize(
                        tv.data,
                        resources.displayMetrics
                    )
                    mBottomSheetBehaviour.setPeekHeight(actionBarHeight)
                }

                object : CountDownTimer(200, 100) {
                    override fun onTick(millisUntilFinished: Long) {

                    }

                    override fun onFinish() {
                        BottomSheetBehavior.from(linear_history)
                            .setState(BottomSheetBehavior.STATE_EXPANDED)
                    }
                }.start()

            }
            R.id.reminder_bottom -> {
                lastnote_img.setColorFilter(ContextCompat.getColor(applicationContext, R.color.text__bottom_color))
                addnote_img.setColorFilter(ContextCompat.getColor(applicationContext, R.color.text__bottom_color))
                his_img.setColorFilter(ContextCompat.getColor(applicationContext, R.color.text__bottom_color))
                rem_img.setColorFilter(ContextCompat.getColor(applicationContext, R.color.hint_color))

                lasnote_txtbottom.setTextColor(resources.getColor(R.color.text__bottom_color))
                addnote_txtbottom.setTextColor(resources.getColor(R.color.text__bottom_color))
                his_txtbottom.setTextColor(resources.getColor(R.color.text__bottom_color))
                rem_txtbottom.setTextColor(resources.getColor(R.color.hint_color))
                linear_add_note.visibility = View.GONE
                linear_last_note.visibility = View.GONE
                linear_history.visibility = View.GONE
                linear_reminder.visibility = View.VISIBLE

                mBottomSheetBehaviour = BottomSheetBehavior.from(linear_reminder)

                if (theme.resolveAttribute(R.attr.actionBarSize, tv, true)) {
                    val actionBarHeight = TypedValue.complexToDimensionPixelSize(
                        tv.data,
                        resources.displayMetrics
                    )
                    mBottomSheetBehaviour.setPeekHeight(actionBarHeight)
                }

                object : CountDownTimer(200, 100) {
                    override fun onTick(millisUntilFinished: Long) {

                    }

                    override fun onFinish() {
                        BottomSheetBehavior.from(linear_reminder)
                            .setState(BottomSheetBehavior.STATE_EXPANDED)
                    }
                }.start()

            }
            R.id.email_cardview -> {
                onEmailsend()
            }
            R.id.voice_call_cardview -> {
                // Asks for CALL_PHONE through Dexter before VoiceCallPermissionListener handles
                // the call.
                onVoiceCall(contactDetails[0])
            }
            R.id.sms_cardview -> {
                sendOverSMS(contactDetails[0])
            }
            // The installed check runs only on Android M and later. On older versions
            // isWhatsappInstalled stays false, so the store page opens.
            R.id.whatsapp_call_cardview -> {

                var isWhatsappInstalled = false
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    isWhatsappInstalled = whatsappInstalledOrNot("com.whatsapp")
                }

                if (isWhatsappInstalled) {
                    if (strContactFrom.contentEquals("App")) {
                        // App contacts get the country code and number joined with no separator;
                        // other contacts pass the number alone.
                        val strMob = contactDetails[0].getCountry_code() + contactDetails[0].getMobileNo()
                        onVoiceCallWhatsapp(strMob)
                    }else{
                        onVoiceCallWhatsapp(contactDetails[0].getMobileNo()!!)
                    }
                  } else {
                    // A market: URI opens the WhatsApp store listing when the app is missing.
                    val uri = Uri.parse("market://details?id=com.whatsapp")
                    val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                    Toast.makeText(this, "WhatsApp not Installed", Toast.LENGTH_SHORT).show()
                    startActivity(goToMarket)
                }

            }
            R.id.whatsapp_cardview -> {
                var str = ""
                try {
                    // The chat is opened only on Android M and later, and older versions do
                    // nothing here.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!TextUtils.isEmpty(str)) {

                            if (strContactFrom.contentEquals("App")) {
                                val country_code = contactDetails[0].getCountry_code()!!.trim()
                                val number = country_code + contactDetails[0].getMobileNo()!!.trim()
                                sendOverWhatsapp(number, str)
                            } else {
                                sendOverWhatsapp(contactDetails[0].getMobileNo()!!.trim(), str)
                            }
                        } else {
                            // App contacts get the trimmed country code glued to the trimmed
                            // number, so "91" and "98765" give "9198765", to which
                            // sendOverWhatsapp adds a "+".
                            if (strContactFrom.contentEquals("App")) {
                                val country_code = contactDetails[0].getCountry_code()!!.trim()

                                val number = country_code + contactDetails[0].getMobileNo()!!.trim()

                                sendOverWhatsapp(number, str)

                            } else {
                                sendOverWhatsapp(contactDetails[0].getMobileNo()!!.trim(), str)
                            }


                        }
                    }

                } catch (ex: UnsupportedEncodingException) {
                    ex.printStackTrace()
                }


            }
            R.id.share_my_card_cardview -> {

                // Reloads the user's own fields so the shared link carries the current card.
                userQRCodeInfo

                // A null field is left out, so a null strCity gives "Street  State ...".
                val strAddress =
                    (strStreet ?: "") + " " + (strCity ?: "") + " " + (strState ?: "") + " " + (strZipCode ?: "") + " " + (strCountry ?: "")

                // The popup opens only when the contact has a mobile number and the device runs
                // Android M or later.
                if (contactDetails[0].getMobileNo() != null) {

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                        showPopupForShareDyanamicLink(
                            strUserFirstName,
                            strUserLastName,
                            strUserMobileNo,
                            strEmail,
                            strOrganisation,
                            strUserDesignation,
                            strAddress,
                            contactDetails[0]
                        )
                    }

                }
            }
            R.id.btnSubmit -> {


                // With an empty note onNoteSave only shows a toast, yet the tabs still switch back
                // to the last note.
                onNoteSave()

                lastnote_img.setColorFilter(ContextCompat.getColor(applicationContext, R.color.hint_color))
                addnote_img.setColorFilter(ContextCompat.getColor(applicationContext, R.color.text__bottom_color))
                his_img.setColorFilter(ContextCompat.getColor(applicationContext, R.color.text__bottom_color))
                rem_img.setColorFilter(ContextCompat.getColor(applicationContext, R.color.text__bottom_color))

                lasnote_txtbottom.setTextColor(resources.getColor(R.color.hint_color))
                addnote_txtbottom.setTextColor(resources.getColor(R.color.text__bottom_color))
                his_txtbottom.setTextColor(resources.getColor(R.color.text__bottom_color))
                rem_txtbottom.setTextColor(resources.getColor(R.color.text__bottom_color))
                linear_add_note.visibility = View.GONE
                linear_last_note.visibility = View.VISIBLE
                linear_history.visibility = View.GONE
                linear_reminder.visibility = View.GONE


                // These tasks queue behind InsertNoteAsync on the same serial executor, so the
                // last note shown is the one just saved.
                val lastNoteAsync = LastNoteAsync()
                lastNoteAsync.execute()

                val listAsync = ReminderAsync()
                listAsync.execute()

            }
            R.id.btn_reminderSubmit -> {

                // Nothing is added until a time has been picked in onTimeSet.
                if (strRemDateTime != null && !TextUtils.isEmpty(strRemDateTime)) {
                    val dialog: ProgressDialog

                    dialog = ProgressDialog(this)
                    dialog!!.setCancelable(false)
                    dialog.setCanceledOnTouchOutside(false)
                    dialog.setMessage("Processing...")
                    dialog.show()

                    // addNewEvent runs on the main thread and queues InsertReminderAsync before
                    // the reloads below, so they see the new row.
                    addNewEvent(strRemDateTime!!)

                    dialog.dismiss()
                }



                lastnote_img.setColorFilter(ContextCompat.getColor(applicationContext, R.color.hint_color))
                addnote_img.setColorFilter(ContextCompat.getColor(applicationContext, R.color.text__bottom_color))
                his_img.setColorFilter(ContextCompat.getColor(applicationContext, R.color.text__bottom_color))
                rem_img.setColorFilter(ContextCompat.getColor(applicationContext, R.color.text__bottom_color))

                lasnote_txtbottom.setTextColor(resources.getColor(R.color.hint_color))
                addnote_txtbottom.setTextColor(resources.getColor(R.color.text__bottom_color))
                his_txtbottom.setTextColor(resources.getColor(R.color.text__bottom_color))
                rem_txtbottom.setTextColor(resources.getColor(R.color.text__bottom_color))
                linear_add_note.visibility = View.GONE
                linear_last_note.visibility = View.VISIBLE
                linear_history.visibility = View.GONE
                linear_reminder.visibility = View.GONE


                val lastNoteAsync = LastNoteAsync()
                lastNoteAsync.execute()

                val listAsync = ReminderAsync()
                listAsync.execute()

            }
            R.id.et_remind_time -> {

                // The picker starts on today, and minDate blocks earlier days. Whether the chosen
                // time is still in the future is checked in onTimeSet.
                val c = Calendar.getInstance()
                year = c.get(Calendar.YEAR)
                month = c.get(Calendar.MONTH)
                day = c.get(Calendar.DAY_OF_MONTH)

                val datePickerDialog = DatePickerDialog(this, this, year, month, day)
                datePickerDialog.datePicker.minDate = Date().time
                datePickerDialog.show()

            }
            R.id.alarmtiming_txt -> {

                // Reloads the latest reminder, then opens the reminder panel with the same styling
                // as the reminder tab.
                val listAsync = ReminderAsync()
                listAsync.execute()

                lastnote_img.setColorFilter(
                    ContextCompat.getColor(
                        applicationContext,
                        R.color.text__bottom_color
                    )
                )
                addnote_img.setColorFilter(
                    ContextCompat.getColor(
                        applicationContext,
                        R.color.text__bottom_color
                    )
                )
                his_img.setColorFilter(ContextCompat.getColor(applicationContext, R.color.text__bottom_color))
                rem_img.setColorFilter(ContextCompat.getColor(applicationContext, R.color.hint_color))

                lasnote_txtbottom.setTextColor(resources.getColor(R.color.text__bottom_color))
                addnote_txtbottom.setTextColor(resources.getColor(R.color.text__bottom_color))
                his_txtbottom.setTextColor(resources.getColor(R.color.text__bottom_color))
                rem_txtbottom.setTextColor(resources.getColor(R.color.hint_color))
                linear_add_note.visibility = View.GONE
                linear_last_note.visibility = View.GONE
                linear_history.visibility = View.GONE
                linear_reminder.visibility = View.VISIBLE

                mBottomSheetBehaviour = BottomSheetBehavior.from(linear_reminder)

                if (theme.resolveAttribute(R.attr.actionBarSize, tv, true)) {
                    val actionBarHeight = TypedValue.complexToDimensionPixelSize(
                        tv.data,
                        resources.displayMetrics
                    )
                    mBottomSheetBehaviour.setPeekHeight(actionBarHeight)
                }

                object : CountDownTimer(200, 100) {
                    override fun onTick(millisUntilFinished: Long) {

                    }

                    override fun onFinish() {
                        BottomSheetBehavior.from(linear_reminder)
                            .setState(BottomSheetBehavior.STATE_EXPANDED)
                    }
                }.start()

            }
            R.id.alarm_cancel_txt -> {

                val builder = androidx.appcompat.app.AlertDialog.Builder(this)
                // Only "Yes" calls deleteEvent. setCancelable(false) keeps back and outside taps
                // from closing the dialog.
                builder.setMessage("Do you want to Cancel Reminder.Are you sure ?")
                    .setCancelable(false)
                    .setPositiveButton("Yes") { dialog, id ->

                        deleteEvent(strRemEventId)

                        dialog.dismiss()
                    }
                    .setNegativeButton("No") { dialog, id ->
                        dialog.dismiss()
                    }

                val alert = builder.create()
                alert.show()

            }
            R.id.rem_alarmtiming_txt -> {

                // Only reloads the latest reminder; the panels stay as they are.
                val listAsync = ReminderAsync()
                listAsync.execute()

            }
            R.id.rem_alarm_cancel_txt -> {

                val builder = androidx.appcompat.app.AlertDialog.Builder(this)
                builder.setMessage("Do you want to Cancel Reminder.Are you sure ?")
                    .setCancelable(false)
                    .setPositiveButton("Yes") { dialog, id ->

                        deleteEvent(strRemEventId)

                        dialog.dismiss()
                    }
                    .setNegativeButton("No") { dialog, id ->
                        dialog.dismiss()
                    }

                val alert = builder.create()
                alert.show()

            }
            R.id.ivEdit -> {

                // Passes the same two extra keys that this activity reads, so the editor receives
                // the contact and its source.
                val intent = Intent(this, EditContactActivity::class.java)
                intent.putExtra("ContactData", contactDetails[0])
                intent.putExtra("ContactFrom", strContactFrom)
                startActivity(intent)

            }
        }
    }

    // Loads the user's own QR-code vCard and fills the user fields and export request from it.
    val userQRCodeInfo: Unit
        get() {
            // Each read of this property runs the getter. It parses the vCard of the first stored
            // QR row and assigns a field only when its vCard value is present, so values from an
            // earlier read otherwise remain.
            try {
                val sharedPreferences = getSharedPreferences("QRCODE_INFO", MODE_PRIVATE)
                val imageUri = sharedPreferences.getString("photoUri", "")!!
                val data: List<ContactDetails>? = databaseHelper!!.myQrDetails
                // An empty table leaves every user field untouched.
                if (data!!.size != 0) {
                    val vcardValues = Ezvcard.parse(data[0].myQrDetails).first()
                    val myQrMobileNo = data[0].myQrMobileNo
                    strUserMobileNo = myQrMobileNo!!.substring(0)
                    // The "country_code" preference goes in front and every non-digit is removed,
                    // so "+1" with "555-01" gives "155501".
                    strUserMobileNo = (sharedPreferences.getString("country_code", "") + strUserMobileNo).replace("[^0-9]".toRegex(), "")
                    exportRequest.usermobile = strUserMobileNo
                    // The full name is the given and family names joined by one space, and it also
                    // becomes the export request's userName.
                    if (vcardValues.structuredNames.size > 0) {
                        strUserFirstName = vcardValues.structuredNames[0].given
                        strUserLastName = vcardValues.structuredNames[0].family
                        strFullName = vcardValues.structuredNames[0].given + " " + vcardValues.structuredNames[0].family
                        exportRequest.userName = strFullName
                    }

                    // Up to three emails are kept, and only the first also goes into the export
                    // request.
                    if (vcardValues.emails.size > 0) {
                        strEmail = vcardValues.emails[0].value
                        exportRequest.useremail = strEmail
                    }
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

                    // Only the first address is stored, and each part overwrites its field only
                    // when present.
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

                    // The organisation is the first value of the first ORG property, when there is
                    // one.
                    if (vcardValues.organizations.size > 0) {
                        val organisation = if (vcardValues.organizations[0].values.size > 0)
                            vcardValues.organizations[0].values[0]
                        else
                            null
                        if (organisation != null) {
                            strOrganisation = organisation
                        }
                    }

                    // The first TITLE property becomes strUserDesignation.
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
                // Any failure, such as a missing row or an unparsable vCard, is printed and leaves
                // the fields as they were.
                e.printStackTrace()
            }
        }

    /**
     * Lists the table's keys in the spinner in Hashtable enumeration order, which is not sorted.
     * It then sets calendar_id from whichever entry is selected first.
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
        // The table value must be a decimal integer string, since parseInt throws otherwise.
        calendar_id = Integer.parseInt(calendarIdTable!![calendarString]!!)

    }

    /**
     * Starts InsertNoteAsync for any non-empty note. TextUtils.isEmpty checks only length, so a
     * note of spaces passes.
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
     * Addresses the first non-empty field among email, email2 and email3, or an empty address when
     * all are empty. TextUtils.isEmpty already treats null as empty.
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
                    // setPackage limits the send intent to the Gmail app, and the chooser titled
                    // "Send mail" wraps it.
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

    /**
     * Adds "+" to numbers that lack it, then opens the WhatsApp send URL with the encoded text in
     * the WhatsApp app. An intent that nothing resolves is dropped without a message.
     */
    @Throws(UnsupportedEncodingException::class)
    private fun sendOverWhatsapp(mobileNo: String, info: String) {
        var mobileNo = mobileNo
        try {
            if (!mobileNo.contains("+")) {

                mobileNo = "+$mobileNo"
            }


        } catch (e: Exception) {
            e.printStackTrace()
        }


        if (whatsappInstalledOrNot("com.whatsapp")) {
            val pm = this.packageManager
            val i = Intent(Intent.ACTION_VIEW)
            val url = "https://api.whatsapp.com/send?phone=" + mobileNo +
                    "&text=" + URLEncoder.encode(info, "UTF-8")
            i.setPackage("com.whatsapp")
            i.data = Uri.parse(url)
            if (i.resolveActivity(pm) != null) {
                startActivity(i)
            }
        } else {

            val uri = Uri.parse("market://details?id=com.whatsapp")
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            Toast.makeText(this, "WhatsApp not Installed", Toast.LENGTH_SHORT).show()
            startActivity(goToMarket)
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * becomes false.
     */
    private fun whatsappInstalledOrNot(uri: String): Boolean {
        val pm = this.packageManager
        var app_installed = false
        app_installed = try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }

        return app_installed
    }

    /**
     * Opens the messaging app for the contact's trimmed number with an empty body. A blank or null
     * number only shows a toast.
     */
    private fun sendOverSMS(data: ContactDetails) {
        // The sender's own vCard is read from the first stored QR row, when one exists.
        val vcardString = (databaseHelper!!.myQrDetails?.firstOrNull() as ContactDetails?)?.myQrDetails
        val vcardValues = if (vcardString != null) Ezvcard.parse(vcardString).first() else null
        val strinfo = ""

        if (vcardValues != null && vcardValues.structuredNames.size > 0) {
            val fMname = vcardValues.structuredNames[0].given
            val lName = vcardValues.structuredNames[0].family
        }

        if (vcardValues != null && vcardValues.titles.size > 0) {
            val desgnation = vcardValues.titles[0].value
        }

        if (data.mobileNo != null) {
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

    /**
     * Builds an sms: URI and puts the body in "sms_body". The activity starts only when some app
     * resolves the intent.
     */
    private fun sendSMS(phoneNumber: String?, text: String) {


        if (phoneNumber != null) {
            val uri = Uri.parse("sms:$phoneNumber")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.putExtra("sms_body", text)

            try {
                if (intent.resolveActivity(packageManager) != null) {
                    startActivity(intent)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Dexter requests CALL_PHONE and, with onSameThread, reports the result to
     * VoiceCallPermissionListener on the calling thread.
     */
    fun onVoiceCall(data: ContactDetails) {
        Dexter.withActivity(this)
                .withPermissions(Manifest.permission.CALL_PHONE)
                .withListener(VoiceCallPermissionListener(data, this)).onSameThread().check()
    }

    /**
     * Builds the share popup. Its WhatsApp and message listeners build the same link from the
     * user's fields and differ only in the boolean given to Utils.getLinkForPopup. They read
     * dialogDynamicLink only when tapped, after it has been assigned further down.
     */
    private fun showPopupForShareDyanamicLink(
        FName: String?, LName: String?, mobileNo: String?, Email: String?, Org: String?, Des: String?,
        addr: String, data: ContactDetails
    ) {

        try {

            val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val alertLayout = inflater.inflate(R.layout.popup_share_contactinfo, null)

            val alert = AlertDialog.Builder(this, R.style.CustomDialog)

            alert.setView(alertLayout)
            alert.setCancelable(false)

            val txtHeader = alertLayout.findViewById<TextView>(R.id.txtHeader)
            val linWhatsapp = alertLayout.findViewById<LinearLayout>(R.id.linWhatsapp)
            val ivCancel = alertLayout.findViewById<ImageView>(R.id.ivCancel)
            val linMsg = alertLayout.findViewById<LinearLayout>(R.id.linMsg)

            // The header names the contact, and a null name shows as "null".
            txtHeader.text = "Do you want to share your contact details with " + data.name

            linWhatsapp.setOnClickListener {
                var userFirstName = ""
                var userLastName = ""

                if (data.name != null) {
                    // Splitting "  A  B " on single spaces leaves empty pieces. The loop removes
                    // one "" per pass until none remain, which gives "A" and "B". A one-word name
                    // leaves the last name empty through the caught index error.
                    var name = data.name!!.split(" ".toRegex()).toTypedArray()
                    // drop the empty parts left by extra spaces
                    while (name.any { it.equals("", true) }) {
                        val list: MutableList<String> = ArrayList(Arrays.asList(*name))
                        list.remove("")
                        name = list.toTypedArray()
                    }
                    userFirstName = name[0]
                    try {
                        userLastName = name[1]
                    } catch (e: Exception) {
                    }
                }


                // Each value goes through encodeParam, so spaces become "+" and a null value
                // becomes the text "null".
                val linkUrl =
                    "http://contacts.example/contact?userFName=${encodeParam(FName)}&userLName=${encodeParam(LName)}&mobileNo=${encodeParam(mobileNo)}&email=${encodeParam(Email)}&Org=${encodeParam(Org)}&Addr=${encodeParam(addr)}&Desi=${encodeParam(Des)}"
                // The greeting uses the contact's first and last name and the user's full name and
                // number. data.mobileNo is the recipient, and true marks this call as coming from
                // the WhatsApp row.
                Utils.getLinkForPopup(
                    linkUrl,
                    this@ContactDetailPage,
                    this@ContactDetailPage,
                    "ReachMePlus",
                    "Dear " + userFirstName + " " + userLastName + " - $strFullName($strUserMobileNo) has just added you as contact. We meet at Sample Expo.",
                    true,
                    data.mobileNo,
                    dialogDynamicLink,
                    strFullName ?: ""
                )
                dialogDynamicLink.dismiss()
            }
            linMsg.setOnClickListener {
                var userFirstName = ""
                var userLastName = ""

                if (data.name != null) {
                    var name = data.name!!.split(" ".toRegex()).toTypedArray()
                    // drop the empty parts left by extra spaces
                    while (name.any { it.equals("", true) }) {
                        val list: MutableList<String> = ArrayList(Arrays.asList(*name))
                        list.remove("")
                        name = list.toTypedArray()
                    }
                    userFirstName = name[0]
                    try {
                        userLastName = name[1]
                    } catch (e: Exception) {
                    }
                }

                val linkUrl =
                    "http://contacts.example/contact?userFName=${encodeParam(FName)}&userLName=${encodeParam(LName)}&mobileNo=${encodeParam(mobileNo)}&email=${encodeParam(Email)}&Org=${encodeParam(Org)}&Addr=${encodeParam(addr)}&Desi=${encodeParam(Des)}"
                // Same call as the WhatsApp row, except for false as the sixth argument.
                Utils.getLinkForPopup(
                    linkUrl,
                    this@ContactDetailPage,
                    this@ContactDetailPage,
                    "ReachMePlus",
                    "Dear " + userFirstName + " " + userLastName + " - $strFullName($strUserMobileNo) has just added you as contact. We meet at Sample Expo.",
                    false,
                    data.mobileNo,
                    dialogDynamicLink,
                    strFullName ?: ""
                )
                dialogDynamicLink.dismiss()
            }
            ivCancel.setOnClickListener {
                dialogDynamicLink.dismiss()
            }

            // The dialog is created after its listeners were set. This works because the listeners
            // only read dialogDynamicLink when tapped.
            dialogDynamicLink = alert.create()

            // A transparent window background lets the popup layout's own background show.
            dialogDynamicLink.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialogDynamicLink.show()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Maps 0 to "Sun" through 6 to "Sat". Any other index throws ArrayIndexOutOfBoundsException.
     */
    fun getCurrentDay(day: Int): String {
        val daysArray = arrayOf("Sun", "Mon", "Tue", "Wed", "Thur", "Fri", "Sat")
        val c = Calendar.getInstance()
        return daysArray[day]
    }

    /**
     * Stores the picked date, reads the current hour and minute to preset the time picker and
     * derives the weekday name before opening TimePickerDialog.
     */
    override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
        myYear = year
        myday = dayOfMonth
        myMonth = month
        val c = Calendar.getInstance()
        hour = c.get(Calendar.HOUR_OF_DAY)
        minute = c.get(Calendar.MINUTE)

        val inFormat = SimpleDateFormat("dd-MM-yyyy")
        var date: Date? = null
        try {
            // month is zero-based, so day 9 of month 2 is parsed as "9-3-yyyy", and outFormat then
            // gives its short weekday in the default locale.
            date = inFormat.parse("$dayOfMonth-${month + 1}-$year")
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        val outFormat = SimpleDateFormat("EEE")
        dayname = outFormat.format(date)

        // is24HourFormat makes the time picker follow the device's 12-hour or 24-hour setting.
        TimePickerDialog(
            this@ContactDetailPage,
            this@ContactDetailPage,
            hour,
            minute,
            DateFormat.is24HourFormat(this)
        ).show()

    }

    /**
     * Turns the picked date and time into the display text and the three reminder strings, but
     * only when the moment lies after now. Otherwise it shows a toast and keeps the earlier
     * values.
     */
    override fun onTimeSet(view: TimePicker, hourOfDay: Int, minute: Int) {

        var time24hr = ""
        var month_name = ""
        var finalmnth = 0
        var month_date: SimpleDateFormat
        myHour = hourOfDay
        myMinute = minute
        val cal = Calendar.getInstance()
        month_date = SimpleDateFormat("MMM")
        // The day is set to 1 before the month, so a current day such as 31 cannot roll a shorter
        // month into the next one.
        cal.set(Calendar.DAY_OF_MONTH, 1)
        cal.set(Calendar.MONTH, myMonth)
        month_name = month_date.format(cal.time)
        try {

            // "14:5" parses with "HH:mm" and formats as "02:05 PM" in an English locale; the AM/PM
            // marker follows the default locale.
            val _24HourTime = "$myHour:$myMinute"
            val _24HourSDF = SimpleDateFormat("HH:mm")
            val _12HourSDF = SimpleDateFormat("hh:mm a")
            val _24HourDt = _24HourSDF.parse(_24HourTime)
            time24hr = _12HourSDF.format(_24HourDt)

        } catch (e: ParseException) {
            e.printStackTrace()
        }

        finalmnth = myMonth + 1
        // finalmnth is the one-based month, so isTimeGreater gets "9-3-yyyy" together with the
        // 12-hour time.
        if (isTimeGreater("$myday-$finalmnth-$myYear", time24hr)) {
            et_remind_time.text =
                "Year: $myYear\nMonth: $myMonth\nDay: $myday\nHour: $myHour\nMinute: $myMinute"
            // Display text such as "<weekday>, 9 Mar yyyy, 02:05 PM", with the month name from
            // month_name.
            et_remind_time.text = "$dayname, $myday $month_name $myYear, $time24hr"
            // For myMonth 2, myday 9 and 14:05 this gives "3 - 9 - yyyy 14 : 5 :00", then "14:5"
            // and "3 - 9 - yyyy". dateConversiontomilisec removes the extra spaces again.
            strRemDateTime = "${myMonth + 1} - $myday - $myYear $myHour : $myMinute :00"
            strRemTime = "$myHour:$myMinute"
            strRemDate = "${myMonth + 1} - $myday - $myYear"
        } else {
            Toast.makeText(this, "Picked Date is Less than Current Date", Toast.LENGTH_SHORT)
                .show()
        }

    }


    /**
     * Request code 99 only produces a toast when calendar access is now held. The calendar list is
     * loaded in onCreate or addNewEvent, not here.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Check Read/Write permission for Calander
        if (requestCode == 99) {
            if (CalendarHelper.haveCalendarReadWritePermissions(this)) {
                Toast.makeText(
                    this, "Have Calendar Read/Write Permission.",
                    Toast.LENGTH_LONG
                ).show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Collapses " - ", " :" and ": ", so "3 - 9 - yyyy 14 : 5 :00" becomes "3-9-yyyy 14:5:00".
     * That is parsed as MM-dd-yyyy HH:mm:ss in the default time zone, and a ParseException returns
     * 0.
     */
    fun dateConversiontomilisec(givenDateString: String?): Long {
        var timeInMilliseconds: Long = 0
        var mDate: Date
        val finalGivenData: String?
        finalGivenData =
            givenDateString?.replace(" - ", "-")?.replace(" :", ":")?.replace(": ", ":")

        val sdf = SimpleDateFormat("MM-dd-yyyy HH:mm:ss")
        try {
            mDate = sdf.parse(finalGivenData)
            timeInMilliseconds = mDate.time
            Log.e("Date in milli :: ", timeInMilliseconds.toString())
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return timeInMilliseconds

    }

    /**
     * Without a calendar list it shows a toast, lists the calendars again and refreshes the
     * spinner, so the user has to submit once more. Otherwise it adds a calendar event at the
     * given moment and queues InsertReminderAsync.
     */
    private fun addNewEvent(givenDateString: String?) {
        val dialogprog = ProgressDialog(this@ContactDetailPage)
        dialogprog.setCancelable(false)
        dialogprog.setCanceledOnTouchOutside(false)
        dialogprog.setMessage("Processing...")
        dialogprog.show()

        if (calendarIdTable == null) {
            Toast.makeText(
                this@ContactDetailPage,
                "No calendars found. Please ensure at least one google account has been added.",
                Toast.LENGTH_LONG
            ).show()
            calendarIdTable = CalendarHelper.listCalendarId(this@ContactDetailPage)
            updateCalendarIdSpinner()
            dialogprog.dismiss()
        } else {

            // Start and end are the same moment.
            val msDateFrom = dateConversiontomilisec(givenDateString)
            val msDateTo = dateConversiontomilisec(givenDateString)

            // The calendar is read from the spinner again here, so a selection made after startup
            // counts.
            val calendarString = calendarIdSpinner.selectedItem.toString()
            calendar_id = Integer.parseInt(calendarIdTable!![calendarString]!!)
            val strMsg =
                et_remind_Comments.text.toString()
            // The reminder comment is the first text argument. The returned id is stored before
            // InsertReminderAsync is queued, because that task writes strRemEventId into the
            // EventId column.
            strRemEventId = CalendarHelper.MakeNewCalendarEntry(
                this@ContactDetailPage,
                strMsg,
                "description",
                "Somewhere",
                msDateFrom,
                msDateTo,
                false,
                true,
                calendar_id,
                3
            )

            var insertReminderAsync = InsertReminderAsync()
            insertReminderAsync.execute()
            dialogprog.dismiss()

        }

    }

    /**
     * Deletes the calendar event with this id through the calendar provider on the main thread. It
     * then queues ReminderDElAsync, which deletes every stored reminder for the contact's number.
     */
    fun deleteEvent(eventiD:String)
    {
        val HistoryLoading = ProgressDialog(this)
        HistoryLoading.setCancelable(false)
        HistoryLoading.setCanceledOnTouchOutside(false)
        HistoryLoading.setMessage("Processing...")
        HistoryLoading.show()
        val eventID =eventiD.toLong()
        val cr = contentResolver


        val deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventID)
        // delete returns the number of removed rows, which is 0 when the event is already gone; it
        // is only logged.
        val rows = cr.delete(deleteUri, null, null)
        Log.i("DEBUG_TAG", "Rows deleted: $rows")
        HistoryLoading.dismiss()

        val reminderDElAsync = ReminderDElAsync()
        reminderDElAsync.execute()

        Toast.makeText(this, "Reminder canceled", Toast.LENGTH_LONG).show()

    }

    // Returns true when the picked date and time lies after now
    fun isTimeGreater(date: String, time: String): Boolean {
        // The current time is formatted and parsed again with the same pattern, so both sides drop
        // their seconds. A time in the current minute counts as not later, and a parse failure
        // returns true.
        val sdf = SimpleDateFormat("dd-MM-yyyy hh:mm a")

        val currentDate = Date()

        val currentTimeString = sdf.format(currentDate)
        try {
            val currentTIme: Date = sdf.parse(currentTimeString)
            val pickedTIme: Date = sdf.parse("$date $time")
            return pickedTIme.compareTo(currentTIme) > 0
        } catch (e: ParseException) {

            e.printStackTrace()
        }

        return true
    }

    // Returns true when the given date and time is not after now
    fun isDAteTimeGreater(datetime: String?): Boolean {

        // Both sides use "MM - dd - yyyy HH:mm", which also accepts single digits such as "3 - 9 -
        // yyyy 14:5". The expression reduces to picked <= now, and a parse failure also returns
        // true.
        val sdf = SimpleDateFormat("MM - dd - yyyy HH:mm")

        val currentDate = Date()

        val currentTimeString = sdf.format(currentDate)
        try {
            val currentTIme: Date = sdf.parse(currentTimeString)
            val pickedTIme: Date = sdf.parse(datetime)
            return !(pickedTIme.compareTo(currentTIme) >= 0 && pickedTIme.compareTo(currentTIme) != 0)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing all callbacks stops the three-second poll once the activity is gone.
        if (handler != null) handler!!.removeCallbacksAndMessages(null)
    }

    /**
     * Shows a non-cancelable progress dialog and reads the newest tblNotes row for the contact's
     * number in the background. On the main thread it shows that note, or "No Data Available".
     */
    private inner class LastNoteAsync : AsyncTask<Void, Void, Void>() {
        /**
         * The dialog is built when the task is constructed. Like the AsyncTask itself, the task
         * must therefore be created on the main thread, as onClick and init do.
         */
        private val dialog = ProgressDialog(this@ContactDetailPage)

        override fun onPreExecute() {
            super.onPreExecute()
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            dialog.setMessage("Processing...")
            dialog.show()

        }

        override fun doInBackground(vararg params: Void?): Void? {
            try {
                dataList!!.clear()
                val vchMobNo = contactDetails[0].mobileNo.toString()
                // Quotes are doubled so the number stays a single SQL string literal
                val cursor = mydb.querydata("Select ID ,NoteDate ,NoteComments ,ContactId ,vchMobileNo  from tblNotes where vchMobileNo='" + vchMobNo.replace("'", "''") + "' order by ID desc LIMIT 1")
                val count = cursor.count
                // No rows yields a placeholder row instead of an empty list.
                if (count == 0) {
                    map = HashMap()
                    map!!["NoteComments"] = "No Data Available"
                    map!!["NoteDate"] = ""
                    dataList!!.add(map!!)
                }
                cursor.moveToFirst()

                if (cursor != null && cursor.moveToFirst()) {
                    do {

                        map = HashMap()
                        map!!["NoteComments"] = cursor.getString(cursor.getColumnIndex("NoteComments"))
                        map!!["NoteDate"] = cursor.getString(cursor.getColumnIndex("NoteDate"))

                        dataList!!.add(map!!)


                    } while (cursor.moveToNext())


                }

                cursor.close()
            } catch (e: Exception) {
                map = HashMap()
                map!!["NoteComments"] = "No Data Available"
                map!!["NoteDate"] = ""
                dataList!!.add(map!!)

                e.printStackTrace()
            }

            return null
        }

        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            try {
                if (dataList!!.size > 0) {

                    last_note_comment!!.text = dataList!![0]["NoteComments"].toString()

                    // The placeholder text is the signal for no note, so a saved note reading
                    // exactly "No Data Available" also hides the date.
                    if (dataList!![0]["NoteComments"].toString().contentEquals("No Data Available")) {
                        datetv_lastnote!!.visibility = View.GONE

                    } else {
                        // strMSg keeps the last note's text.
                        strMSg = dataList!![0]["NoteComments"].toString()

                        datetv_lastnote!!.visibility = View.VISIBLE
                        // The stored date is converted by MyUtils.convertDateFormat between the
                        // patterns "dd-MM-yyyy" and "dd MMM yyyy".
                        datetv_lastnote!!.text = MyUtils.convertDateFormat("dd-MM-yyyy", "dd MMM yyyy", dataList!![0]["NoteDate"].toString())
                        last_note_comment!!.text = dataList!![0]["NoteComments"].toString()
                    }

                } else {
                    last_note_comment!!.text = "No Data Available"
                    datetv_lastnote!!.visibility = View.GONE

                }
            } catch (e: Exception) {


            }
            // The dialog is dismissed whether or not the views could be updated.
            dialog.dismiss()
        }
    }


    private fun chceMobileNoOnWhatsapp(strMobileNo: String, strCountryCode: String) {
        try {

            val retrofit = ApiClient.newClient(this@ContactDetailPage)
            val apiInterface = retrofit!!.create(ApiInterface::class.java)

            val progressDialog = ProgressDialog(this@ContactDetailPage)
            progressDialog.setCancelable(false)
            progressDialog.setMessage("Please Wait...")
            progressDialog.setCancelable(false)
            progressDialog.show()
            val checkwaRequest = CheckwaRequest()
            checkwaRequest.setUser("example_user")
            checkwaRequest.setApikey("YOUR_CHECKWA_API_KEY")
            checkwaRequest.setAction("check")
            checkwaRequest.setNum(strMobileNo)
            checkwaRequest.setCod(strCountryCode)

            val commonResponseCall = apiInterface.onWhatsappMobilenoCheck(checkwaRequest)
            commonResponseCall!!.enqueue(object : Callback<CheckwaResponse> {
                override fun onResponse(call: Call<CheckwaResponse>, response: Response<CheckwaResponse>) {
                    progressDialog.dismiss()
                    if (response.isSuccessful && response.body() != null) {
                        onVoiceCallWhatsapp(strMobileNo)
                    } else {
                        Toast.makeText(this@ContactDetailPage, "The phone number $strMobileNo isn't on WhatsApp", Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onFailure(call: Call<CheckwaResponse>, t: Throwable) {
                    progressDialog.dismiss()
                    t.printStackTrace()
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * Walks every Data row sorted by display name. For each row whose display name equals the
     * contact's name and whose MIME type is WhatsApp's call type, it starts the WhatsApp voice
     * call. strMobileNo is used only in the not-found toast.
     */
    fun onVoiceCallWhatsapp(strMobileNo: String) {

        try {
            var isWhatsappno = false
            val myMimeType = "vnd.android.cursor.item/vnd.com.whatsapp.voip.call"
            val name = contactDetails[0].name
            val resolver = contentResolver
            val cursor = resolver.query(ContactsContract.Data.CONTENT_URI,
                   null,
                    null,
                    null, ContactsContract.Data.DISPLAY_NAME)

            if (cursor != null) {
                while (cursor.moveToNext()) {

                    // The Data row id forms the content URI that WhatsApp's view intent receives
                    // together with the call MIME type.
                    val id = cursor.getLong(cursor.getColumnIndex(ContactsContract.Data._ID))
                    val displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME))
                    val mimetype = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE))
                    if (displayName == name && mimetype == myMimeType) {
                        isWhatsappno=true
                        try {

                            val data= "content://com.android.contacts/data/"+id
                            val sendIntent  =  Intent()
                            sendIntent.setAction(Intent.ACTION_VIEW);
                            sendIntent.setDataAndType(Uri.parse(data), myMimeType)
                            sendIntent.setPackage("com.whatsapp");
                            startActivity(sendIntent)


                        } catch (e: Exception) {
                        }

                    }

                }

            }

            cursor?.close()
            // When no row matches, a toast appears. Any exception, for example from the query,
            // ends the method silently.
            if (!isWhatsappno) {
                Toast.makeText(applicationContext, "The phone number $strMobileNo isn't on WhatsApp", Toast.LENGTH_SHORT).show()
            }

        } catch (e: Exception) {
        }

    }


    // Loads the latest reminder of the contact and shows it in the reminder views.
    private inner class ReminderAsync : AsyncTask<Void,Void,Void>(){
        private val dialog = ProgressDialog(this@ContactDetailPage)
        override fun onPreExecute() {
            super.onPreExecute()
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            dialog.setMessage("Processing...")
            dialog.show()
        }
        override fun doInBackground(vararg params: Void?): Void? {
            try {
                RemdataList.clear()
                // Quotes are doubled so the value can't break the SQL literal.
                val vchMob = contactDetails[0].mobileNo.toString().replace("'", "''")
                // Only the newest reminder row for the number is read.
                val cursor=mydb.querydata("Select ID ,RemDate ,RemTime ,RemDateTime,RemComments ,ContactId ,vchMobileNo,EventId  from tblReminder where vchMobileNo='"+vchMob+"' order by ID desc LIMIT 1")
                val i:Int=cursor.getCount()
                if(i==0)
                {
                    // The placeholder uses "" for EventId and RemDateTime, which onPostExecute
                    // copies into strRemEventId and uses to hide the alarm views.
                    map= HashMap()
                    map!!.put("RemComments","No Data Available")
                    map!!.put("RemDate","")
                    map!!.put("RemTime","")
                    map!!.put("EventId","")
                    map!!.put("RemDateTime","")
                    RemdataList.add(map!!)
                }
                cursor.moveToFirst()
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        map= HashMap()
                        map!!.put("RemComments",cursor!!.getString(cursor!!.getColumnIndex("RemComments")))
                        map!!.put("RemDate",cursor!!.getString(cursor!!.getColumnIndex("RemDate")))
                        map!!.put("RemTime",cursor!!.getString(cursor.getColumnIndex("RemTime")))
                        map!!.put("EventId",cursor!!.getString(cursor.getColumnIndex("EventId")))
                        map!!.put("RemDateTime",cursor!!.getString(cursor.getColumnIndex("RemDateTime")))
                        RemdataList.add(map!!)
                    } while (cursor!!.moveToNext())
                }

                cursor.close()
            }catch (e:Exception){
                map= HashMap()
                map!!.put("RemComments","No Data Available")
                map!!.put("RemDate","")
                map!!.put("RemTime","")
                map!!.put("EventId","")
                map!!.put("RemDateTime","")
                RemdataList.add(map!!)
                e.printStackTrace()
            }

            return null
        }

        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            try
            {
                if (RemdataList.size > 0)
                {
                    if (RemdataList.get(0).get("RemComments").toString() .contentEquals("No Data Available"))
                    {
                        // With no reminder, all four alarm views hide, both fields clear and
                        // strRemDateTimeHandler empties, which stops the poll from acting.
                        alarmtiming_txt.setVisibility(View.GONE);
                        alarm_cancel_txt.setVisibility(View.GONE);
                        rem_alarmtiming_txt.setVisibility(View.GONE);
                        rem_alarm_cancel_txt.setVisibility(View.GONE);
                        strRemEventId = RemdataList.get(0).get("EventId").toString()
                        et_remind_time.setText("")
                        et_remind_Comments.setText("")
                        strRemDateTimeHandler = ""
                    }
                    else
                    {
                        try
                        {
                            // et_remind_time gets the stored display text. strRemDateTimeHandler
                            // gets RemDate and RemTime joined by a space, for the poll to parse.
                            et_remind_time.setText(RemdataList.get(0).get("RemDateTime").toString())
                            et_remind_Comments.setText(RemdataList.get(0).get("RemComments").toString())
                            strRemDateTimeHandler = RemdataList.get(0).get("RemDate").toString() + " " + RemdataList.get(0).get("RemTime")
                        }
                        catch (ex: Exception)
                        {
                            strRemDateTimeHandler = ""
                        }

                        try
                        {
                            strRemEventId = RemdataList.get(0).get("EventId").toString()
                            rem_alarmtiming_txt.setVisibility(View.VISIBLE);
                            rem_alarm_cancel_txt.setVisibility(View.VISIBLE);
                            alarmtiming_txt.setVisibility(View.VISIBLE);
                            alarm_cancel_txt.setVisibility(View.VISIBLE);
                            // RemDate is converted by MyUtils.convertDateFormat between "MM - dd -
                            // yyyy" and "EEE,dd MMM" for both timing texts.
                            alarmtiming_txt.setText(MyUtils
                                .convertDateFormat("MM - dd - yyyy", "EEE,dd MMM",
                                    RemdataList.get(0).get("RemDate").toString())
                            );
                            rem_alarmtiming_txt.setText(
                                MyUtils
                                    .convertDateFormat("MM - dd - yyyy", "EEE,dd MMM",
                                        RemdataList.get(0).get("RemDate").toString()
                                    )
                            );
                        }
                        catch (ex: Exception)
                        {
                        }
                    }
                }
                else
                {
                    rem_alarmtiming_txt.setVisibility(View.GONE);
                    rem_alarm_cancel_txt.setVisibility(View.GONE);
                    alarmtiming_txt.setVisibility(View.GONE);
                    alarm_cancel_txt.setVisibility(View.GONE);
                }


            }
            catch (e:Exception)

            { }
            dialog.dismiss()

        }

    }

    // Saves the text of the notes field as a new note of the contact.
    private inner class InsertNoteAsync : AsyncTask<Void,Void,Void>(){
        private val dialog = ProgressDialog(this@ContactDetailPage)
        override fun onPreExecute() {
            super.onPreExecute()
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            dialog.setMessage("Processing...")
            dialog.show()
        }
        override fun doInBackground(vararg params: Void?): Void? {
            try
            {
                // Stamps the note with the current time as "dd-MM-yyyy hh:mm a", for example
                // "09-03-yyyy 02:05 PM".
                val current = Calendar.getInstance().getTime()

                println("Current time => $current")
                val df = SimpleDateFormat("dd-MM-yyyy hh:mm a")
                val formattedDate = df.format(current)
                // Quotes are doubled so the values can't break the SQL literals.
                mydb!!.query(
                    "Insert into tblNotes(NoteDate,NoteComments,ContactId,vchMobileNo)values('"
                            + formattedDate.toString() + "','" + et_notes.getText().toString().replace("'", "''") + "','"
                            + contactDetails.get(0).id + "','"
                            + contactDetails.get(0).mobileNo.toString().replace("'", "''") + "')"
                )
            }
            catch (ex: Exception)
            {
                ex.printStackTrace()
            }

            return null
        }
        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            try
            {
                // Shows the toast and clears the note field on the main thread.
                Toast.makeText(this@ContactDetailPage, "New note added successfully", Toast.LENGTH_SHORT)
                    .show()
                et_notes.setText("")
            }
            catch (ex: Exception)
            {

            }
            dialog.dismiss()
        }
    }

    // Loads the saved notes for the contact's mobile number into the history list.
    private inner class NotesHistoryAsync : AsyncTask<Void, Void, Void?>() {
        private val dialog = ProgressDialog(this@ContactDetailPage)
        override fun onPreExecute() {
            super.onPreExecute()
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            dialog.setMessage("Processing...")
            dialog.show()
        }

        override fun doInBackground(vararg params: Void?): Void? {
            try {
                HisdtaList!!.clear()
                val vchMob = java.lang.String.valueOf(contactDetails[0].getMobileNo()).replace("'", "''")
                // Reads every note for the number with the highest ID first, so the newest note is
                // at the top.
                val res = mydb.querydata("Select ID ,NoteDate ,NoteComments ,ContactId ,vchMobileNo  from tblNotes where vchMobileNo='$vchMob' order by ID desc")
                val count = res.count
                // No notes gives one placeholder row, which the adapter shows like a note.
                if (count == 0) {
                    map = HashMap<Any, Any>()
                    map!!.put("NoteComments", "No Data Available")
                    map!!.put("NoteDate", "")
                    HisdtaList!!.add(map!!)
                }
                res.moveToFirst()
                if (res!=null && res.moveToFirst()) {
                    do {
                        map = HashMap<Any, Any>()
                        map!!.put("NoteComments", res.getString(res.getColumnIndex("NoteComments")))
                        map!!.put("NoteDate", res.getString(res.getColumnIndex("NoteDate")))
                        HisdtaList!!.add(map!!)
                    } while (res.moveToNext())
                }
                res.close()
            } catch (e: Exception) {
                map = HashMap<Any, Any>()
                map!!.put("NoteComments", "No Data Available")
                map!!.put("NoteDate", "")
                HisdtaList!!.add(map!!)
                e.printStackTrace()
            }
            return null
        }

        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            try {
                if (HisdtaList!!.size > 0) {
                    // A new layout manager and adapter are set on each load. The adapter is given
                    // the HisdtaList object, which the next load clears and refills.
                    mLayoutManagerForApp = LinearLayoutManager(this@ContactDetailPage)
                    recycler_history_note!!.setLayoutManager(mLayoutManagerForApp)
                    recycler_history_note!!.setItemAnimator(DefaultItemAnimator())
                    notesHistoryAdapter = NotesHistoryAdapter(this@ContactDetailPage, HisdtaList!!)
                    recycler_history_note!!.setHasFixedSize(true)
                    recycler_history_note!!.setNestedScrollingEnabled(false)
                    recycler_history_note!!.setAdapter(notesHistoryAdapter)
                } else {
                    recycler_history_note!!.setVisibility(View.GONE)
                }
            } catch (e: Exception) {
            }
            dialog.dismiss()
        }

    }

    /**
     * Writes the reminder picked in onTimeSet, the comment, the contact's id, number and name, and
     * the calendar event id as one tblReminder row, with quotes doubled in every value.
     */
    private inner class InsertReminderAsync : AsyncTask<Void, Void, Void?>() {
        private val dialog = ProgressDialog(this@ContactDetailPage)
        override fun onPreExecute() {
            super.onPreExecute()
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            dialog.setMessage("Processing...")
            dialog.show()
        }

        override fun doInBackground(vararg params: Void?): Void? {
            try {
                // RemDateTime stores et_remind_time's display text, while RemDate and RemTime keep
                // the strings the poll parses. String.valueOf on a null value stores "null".
                mydb.query("Insert into tblReminder(RemDate ,RemTime ,RemComments ,ContactId ,vchMobileNo ,EventId,RemDateTime,FullName )values('" + strRemDate.replace("'", "''") + "','" + strRemTime.replace("'", "''") + "','" + et_remind_Comments!!.text.toString().replace("'", "''") + "','" + java.lang.String.valueOf(contactDetails[0].id).replace("'", "''") + "','" + java.lang.String.valueOf(contactDetails[0].getMobileNo()).replace("'", "''") + "','" + strRemEventId.replace("'", "''") + "','" + et_remind_time!!.text.toString().replace("'", "''") + "','" + java.lang.String.valueOf(contactDetails[0].getName()).replace("'", "''") + "')")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            try {
                Toast.makeText(this@ContactDetailPage, "Reminder added successfully", Toast.LENGTH_SHORT).show()
                et_notes!!.setText("")
            } catch (e: Exception) {
            }
            dialog.dismiss()
        }

    }

    // Deletes the contact's reminders, hides the alarm views and reloads the reminders.
    private inner class ReminderDElAsync : AsyncTask<Void, Void, Void?>() {
        private val dialog = ProgressDialog(this@ContactDetailPage)
        override fun onPreExecute() {
            super.onPreExecute()
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            dialog.setMessage("Processing...")
            dialog.show()
        }

        override fun doInBackground(vararg params: Void?): Void? {
            try {
                // Deletes every reminder row for the contact's number, not only the newest one.
                mydb.query("delete from tblReminder where vchMobileNo='" + java.lang.String.valueOf(contactDetails[0].getMobileNo()).replace("'", "''") + "'")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            try {
                // The views hide at once. The ReminderAsync started next confirms the empty state
                // and clears strRemDateTimeHandler.
                alarmtiming_txt!!.setVisibility(View.GONE)
                alarm_cancel_txt!!.setVisibility(View.GONE)
                rem_alarmtiming_txt!!.setVisibility(View.GONE)
                rem_alarm_cancel_txt!!.setVisibility(View.GONE)
                // Started from onPostExecute on the main thread, where AsyncTask.execute must be
                // called.
                ReminderAsync().execute()
            } catch (e: Exception) {
            }
            dialog.dismiss()
        }

    }

    /**
     * Holds the link encoding shared by the popup listeners and the relay below. toString() on a
     * null value encodes it as the text "null".
     */
    companion object {
        // Only spaces are written as "+": the link's reader (SplashScreenActivity) turns "+" back
        // into spaces and decodes nothing else, so "@" or "," must stay as they are.
        private fun encodeParam(value: String?): String = value.toString().replace(" ", "+")

        /**
         * Java entry for ContactDetailPageClickListener: the share popup's WhatsApp (linWhatsapp)
         * or message (linMsg) tap, as the listeners set in showPopupForShareDyanamicLink do.
         */
        @JvmStatic
        fun relayDetailClick(
            data: ContactDetails, FName: String?, LName: String?, mobileNo: String?, Email: String?,
            Org: String?, Des: String?, addr: String?, page: ContactDetailPage, view: View
        ) {
            var userFirstName = ""
            var userLastName = ""
            if (data.name != null) {
                // filter drops every empty piece in one pass, so "  A  B " gives "A" and "B", as
                // the popup listeners' loop does.
                val name = data.name!!.split(" ".toRegex()).filter { it != "" }
                userFirstName = name[0]
                try {
                    userLastName = name[1]
                } catch (e: Exception) {
                }
            }
            val linkUrl =
                "http://contacts.example/contact?userFName=${encodeParam(FName)}&userLName=${encodeParam(LName)}&mobileNo=${encodeParam(mobileNo)}&email=${encodeParam(Email)}&Org=${encodeParam(Org)}&Addr=${encodeParam(addr)}&Desi=${encodeParam(Des)}"
            // view.id selects the route: linWhatsapp passes true and any other view passes false.
            // page.dialogDynamicLink must already have been created by the share popup, because it
            // is read here and dismissed below.
            Utils.getLinkForPopup(
                linkUrl,
                page,
                page,
                "ReachMePlus",
                "Dear " + userFirstName + " " + userLastName + " - ${page.strFullName}(${page.strUserMobileNo}) has just added you as contact. We meet at Sample Expo.",
                view.id == R.id.linWhatsapp,
                data.mobileNo,
                page.dialogDynamicLink,
                page.strFullName ?: ""
            )
            page.dialogDynamicLink.dismiss()
        }
    }
}
