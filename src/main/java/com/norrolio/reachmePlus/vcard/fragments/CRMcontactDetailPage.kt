/*
 * Shows one CRM contact passed in through the intent and keeps local notes and one calendar-backed
 * reminder for it in a SQLite database, with every row keyed by the contact's mobile number. Four
 * bottom tabs switch among the last-note, add-note, reminder and history panels. The stored data
 * is read and written by AsyncTask subclasses: each one's doInBackground fills a shared list field
 * and its onPostExecute writes that list into the views. A reminder is made by the chain date
 * picker → onDateSet → time picker → onTimeSet, which fills the strRem* fields that addNewEvent
 * and InsertReminderAsync then write to the device calendar and to tblReminder. A repeating
 * Handler task polls the loaded reminder time and calls deleteEvent once it is reached; the
 * contact can also be messaged, called, emailed or handed back to the caller as JSON card data.
 */
package com.norrolio.reachmePlus.vcard.fragments

import android.Manifest
import android.app.Activity
import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.app.TimePickerDialog
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.provider.CalendarContract
import android.text.TextUtils
import android.text.format.DateFormat
import android.util.Log
import android.util.TypedValue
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
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.gson.Gson
import com.norrolio.reachmePlus.vcard.Adapter.NotesHistoryAdapter
import com.norrolio.reachmePlus.vcard.CalendarHelper
import com.norrolio.reachmePlus.vcard.Model.CRMSearchRes
import com.norrolio.reachmePlus.vcard.Model.CardInformation
import com.norrolio.reachmePlus.vcard.Model.ContactDetails
import com.norrolio.reachmePlus.vcard.R
import com.norrolio.reachmePlus.vcard.Utility.MyUtils
import com.norrolio.reachmePlus.vcard.database.DatabaseHelper
import com.norrolio.reachmePlus.vcard.database.DatabasehelperNote
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

import de.hdodenhof.circleimageview.CircleImageView

import ezvcard.Ezvcard
import ezvcard.VCard

import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Hashtable
import java.util.Objects

/**
 * Implements the date and time listener interfaces so the activity itself receives the picker
 * results. The date picker opened from the et_remind_time branch of onClick calls onDateSet, which
 * opens a time picker that calls onTimeSet.
 */
class CRMcontactDetailPage : AppCompatActivity(), DatePickerDialog.OnDateSetListener,
    TimePickerDialog.OnTimeSetListener {
    /**
     * Fields marked BindView are lateinit and are filled only by ButterKnife.bind in onCreate.
     * Reading any of them before that call throws UninitializedPropertyAccessException, so view
     * work has to stay after the bind.
     */
    @BindView(R.id.img_account_profile)
    lateinit var img_account_profile: CircleImageView
    @BindView(R.id.back_relative)
    lateinit var back_relative: RelativeLayout
    @BindView(R.id.txt_name)
    lateinit var txt_name: TextView
    @BindView(R.id.txtCompanyName)
    lateinit var txtCompanyName: TextView
    @BindView(R.id.txt_mobile)
    lateinit var txt_mobile: TextView
    /**
     * Names from the intent extras. They are read only when the greeting text is built in the
     * WhatsApp branch of onClick.
     */
    var strFirstName: String? = null
    var strLastName: String? = null
    @BindView(R.id.last_note_comment)
    lateinit var last_note_comment: TextView
    @BindView(R.id.datetv_lastnote)
    lateinit var datetv_lastnote: TextView
    @BindView(R.id.et_notes)
    lateinit var et_notes: EditText
    @BindView(R.id.btnSubmit)
    lateinit var btnSubmit: AppCompatButton
    @BindView(R.id.btn_reminderSubmit)
    lateinit var btn_reminderSubmit: AppCompatButton
    @BindView(R.id.linear_add_note)
    lateinit var linear_add_note: LinearLayout
    @BindView(R.id.linear_last_note)
    lateinit var linear_last_note: LinearLayout
    @BindView(R.id.last_note_bottom)
    lateinit var last_note_bottom: LinearLayout
    @BindView(R.id.addnote_txtbottom)
    lateinit var addnote_txtbottom: TextView
    @BindView(R.id.lasnote_txtbottom)
    lateinit var lasnote_txtbottom: TextView
    @BindView(R.id.rem_txtbottom)
    lateinit var rem_txtbottom: TextView
    @BindView(R.id.his_txtbottom)
    lateinit var his_txtbottom: TextView
    @BindView(R.id.alarmtiming_txt)
    lateinit var alarmtiming_txt: TextView
    @BindView(R.id.alarm_cancel_txt)
    lateinit var alarm_cancel_txt: TextView
    /**
     * Created again by NotesHistoryAsync each time the history panel loads, so it always belongs
     * to the current adapter setup.
     */
    var mLayoutManagerForApp: LinearLayoutManager? = null
    @BindView(R.id.recycler_history_note)
    lateinit var recycler_history_note: RecyclerView
    @BindView(R.id.lastnote_img)
    lateinit var lastnote_img: ImageView
    @BindView(R.id.addnote_img)
    lateinit var addnote_img: ImageView
    @BindView(R.id.rem_img)
    lateinit var rem_img: ImageView
    @BindView(R.id.his_img)
    lateinit var his_img: ImageView
    /**
     * Clickable text that starts the date and time picker chain. It shows the formatted reminder
     * time, and its text is stored as the RemDateTime column by InsertReminderAsync and put back
     * by ReminderAsync.
     */
    @BindView(R.id.et_remind_time)
    lateinit var et_remind_time: TextView
    @BindView(R.id.linear_reminder)
    lateinit var linear_reminder: LinearLayout
    @BindView(R.id.linear_history)
    lateinit var linear_history: LinearLayout
    @BindView(R.id.et_remind_Comments)
    lateinit var et_remind_Comments: EditText
    /**
     * These are the reminder panel's copies of the reminder date and cancel controls.
     * ReminderAsync and ReminderDElAsync show or hide them together with alarmtiming_txt and
     * alarm_cancel_txt on the last-note panel.
     */
    @BindView(R.id.rem_alarmtiming_txt)
    lateinit var rem_alarmtiming_txt: TextView
    @BindView(R.id.rem_alarm_cancel_txt)
    lateinit var rem_alarm_cancel_txt: TextView
    @BindView(R.id.scrollView)
    lateinit var scrollView: NestedScrollView
    /**
     * Lists the calendar names from calendarIdTable. addNewEvent reads its current selection to
     * choose the calendar the new event goes on.
     */
    @BindView(R.id.calendarIdSpinner)
    lateinit var calendarIdSpinner: Spinner

    /**
     * Request code matched in onRequestPermissionsResult. Only results with this code produce the
     * calendar-permission toast.
     */
    private val CALENDAR_REQUEST = 99

    /**
     * Calendar ids keyed by the calendar name shown in the spinner
     */
    private var calendarIdTable: Hashtable<String, String>? = null


    /**
     * Id of the calendar that new events are created on.
     */
    var calendar_id: Int = 0

    /**
     * Assigned only inside the tab branches of onClick that open a panel. Because it is lateinit,
     * reading it before any of those taps throws.
     */
    private lateinit var mBottomSheetBehaviour: BottomSheetBehavior<*>
    lateinit var mContext: Context
    /**
     * One-element list that wraps the ContactData extra. Every query and action reads data[0], and
     * its mobilephone is the key under which notes and reminders are stored and looked up.
     */
    var data: List<CRMSearchRes.MValue> = ArrayList()
    /**
     * Starts as empty text and is reset to empty text in onCreate when the extra is missing, so
     * string concatenation never shows a null designation.
     */
    var strDesignation: String? = ""

    /**
     * Opened in onCreate. Writes and table creation go through query, and reads go through
     * querydata, which returns a cursor.
     */
    lateinit var mydb: DatabasehelperNote
    /**
     * Result lists for the last note, the latest reminder and the full note history. Each task
     * clears its own list in the background before filling it, and onPostExecute reads entry 0 or
     * the whole list on the UI thread.
     */
    var dataList: ArrayList<HashMap<Any, Any>>? = null
    var RemdataList: ArrayList<HashMap<Any, Any>>? = null
    var HisdtaList: ArrayList<HashMap<Any, Any>>? = null
    /**
     * Scratch field reassigned to a new HashMap for every row or placeholder. Each list entry is
     * therefore its own map even though all the tasks share this one field.
     */
    lateinit var map: HashMap<Any, Any>
    /**
     * Provides the user's own vCard, which sendOverSMS reads to sign the message. It is assigned
     * twice in onCreate and the second value is the one kept.
     */
    var databaseHelper: DatabaseHelper? = null

    /**
     * Seed values for the pickers. month follows Calendar.MONTH and is zero-based, and hour comes
     * from Calendar.HOUR in onDateSet, so it runs from 0 to 11.
     */
    var day = 0
    var month = 0
    var year = 0
    var hour = 0
    var minute = 0


    /**
     * Values actually picked by the user. myMonth stays zero-based, so every string built from it
     * adds 1 first; for example January is held as 0 and written as 1.
     */
    var myday: Int = 0
    var myMonth: Int = 0
    var myYear: Int = 0
    var myHour: Int = 0
    var myMinute: Int = 0
    /**
     * Main-thread Handler that drives the reminder polling loop set up in onCreate. onDestroy
     * clears it.
     */
    var handler: Handler? = null
    /**
     * Period of the polling loop in milliseconds; 3000 ms means the reminder time is checked every
     * three seconds.
     */
    var delayTime: Int = 3000

    var notesHistoryAdapter: NotesHistoryAdapter? = null
    /**
     * Holds the last real note text after LastNoteAsync has shown it. It keeps its previous value
     * when only the placeholder is found.
     */
    var strMSg: String = ""
    /**
     * Set by onTimeSet only when the picked moment is in the future. btn_reminderSubmit creates an
     * event only when it holds text, and addNewEvent passes it to dateConversiontomilisec.
     */
    var strRemDateTime: String? = ""
    /**
     * Weekday abbreviation worked out in onDateSet. It becomes the first part of the text shown in
     * et_remind_time.
     */
    var dayname: String = ""
    /**
     * Reused buffer for resolving the actionBarSize theme attribute when a bottom sheet's peek
     * height is set.
     */
    var tv: TypedValue = TypedValue()
    /**
     * Picked time as hour:minute without zero padding, for example 14:5 for five past two in the
     * afternoon. It is stored in the RemTime column.
     */
    var strRemTime: String = ""
    /**
     * Stored RemDate and RemTime joined by a space, loaded by ReminderAsync. The polling loop
     * checks it only while it is non-empty, and ReminderAsync empties it when no reminder row
     * exists.
     */
    var strRemDateTimeHandler: String = ""
    /**
     * Picked date as month - day - year with spaces around the dashes and a one-based month. It is
     * stored in the RemDate column.
     */
    var strRemDate: String = ""
    /**
     * Value returned by CalendarHelper.MakeNewCalendarEntry or read back from the EventId column.
     * deleteEvent parses it as a Long to build the calendar URI it deletes.
     */
    var strRemEventId: String = ""
    var strContactFrom: String = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // remove title
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        // Must come after requestWindowFeature, which the platform rejects once content has been
        // added. It must also come before ButterKnife.bind so the bound ids exist in the view
        // tree.
        setContentView(R.layout.crm_contact_detail_page)
        mContext = this
        ButterKnife.bind(this)
        // The ContactData extra is required. The cast to a non-null MValue throws if that extra is
        // absent, and without any extras data stays empty, so the data[0] reads below throw.
        val extras = intent.extras
        if (extras != null) {
            data = listOf(extras.getSerializable("ContactData") as CRMSearchRes.MValue)
            strDesignation = extras.getString("Designation")
            strFirstName = extras.getString("Firstname")
            strLastName = extras.getString("LastName")
            if (strDesignation == null) {
                strDesignation = ""
            }
        }

        // The three lists are created before any task runs, because every task dereferences them
        // with !!.
        dataList = ArrayList()
        RemdataList = ArrayList()
        HisdtaList = ArrayList()
        // Local note database named NotesDb at version 1. The two tables are created right after
        // it opens.
        mydb = DatabasehelperNote(
            applicationContext,
            "NotesDb", null, 1
        )

        // Both statements run on every launch; IF NOT EXISTS makes them no-ops once the tables
        // exist. Every column except ID is varchar, so dates and times are stored as formatted
        // text and compared only after parsing.
        mydb.query("Create table if not exists tblNotes(ID INTEGER PRIMARY KEY AUTOINCREMENT,NoteDate varchar,NoteComments varchar,ContactId varchar,vchMobileNo varchar)")
        mydb.query("Create table if not exists tblReminder(ID INTEGER PRIMARY KEY AUTOINCREMENT,RemDateTime varchar,RemDate varchar,RemTime varchar,RemComments varchar,ContactId varchar,vchMobileNo varchar,EventId varchar,FullName varchar)")
        // Calendars are listed only when calendar permission is already granted. Otherwise
        // calendarIdTable stays null, the spinner stays empty, and addNewEvent later shows a toast
        // and tries listing again.
        if (CalendarHelper.haveCalendarReadWritePermissions(this)) {
            calendarIdTable = CalendarHelper.listCalendarId(this)
            updateCalendarIdSpinner()
        }
        txt_name.text = data[0].fullname
        txt_mobile.text = data[0].mobilephone
        // A null or empty company gives blank text instead of the literal word null.
        if (data[0].company != null && !TextUtils.isEmpty(data[0].company)) {
            txtCompanyName.text = data[0].company
        } else {
            txtCompanyName.text = ""
        }

        // Starting state matches the last-note tab: only that panel is visible, and its data is
        // loaded right after.
        linear_add_note.visibility = View.GONE
        linear_last_note.visibility = View.VISIBLE
        linear_history.visibility = View.GONE
        linear_reminder.visibility = View.GONE
        databaseHelper = DatabaseHelper(this@CRMcontactDetailPage)
        // execute() runs tasks one at a time in order on AsyncTask's serial executor. So the
        // last-note query finishes its background work before the reminder query starts.
        val lastNoteAsync: LastNoteAsync = LastNoteAsync()
        lastNoteAsync.execute()

        // Reminder indicators on the reminder panel stay hidden until ReminderAsync finds a stored
        // row.
        rem_alarm_cancel_txt.visibility = View.GONE
        rem_alarmtiming_txt.visibility = View.GONE
        val reminderAsync: ReminderAsync = ReminderAsync()
        reminderAsync.execute()
        back_relative.setOnClickListener {
            finish()
        }
        // Created on the main thread in onCreate, so the posted Runnable runs on the UI thread and
        // can read the string fields and open deleteEvent's dialog.
        handler = Handler()
        // periodically removes the reminder once its time has passed
        handler!!.postDelayed(object : Runnable {
            override fun run() {
                if (!strRemDateTimeHandler.contentEquals("") && !TextUtils.isEmpty(strRemDateTimeHandler)) {
                    // isDAteTimeGreater returns true once the reminder minute has been reached,
                    // after it has passed, or when the text cannot be parsed. deleteEvent then
                    // removes the calendar event and the rows, and the ReminderAsync that follows
                    // empties strRemDateTimeHandler so later polls skip this block.
                    if (isDAteTimeGreater(strRemDateTimeHandler)) {
                        deleteEvent(strRemEventId)
                    }
                }
                // Reposting itself keeps the loop alive for the whole activity life. Only
                // removeCallbacksAndMessages in onDestroy stops it.
                handler!!.postDelayed(this, delayTime.toLong())
            }
        }, delayTime.toLong())
        databaseHelper = DatabaseHelper(mContext)
    }

    /* fills the spinner with calendar names and stores the selected calendar's id */
    private fun updateCalendarIdSpinner() {
        // Null when permission was missing at startup or the listing has not run. The spinner is
        // then left as it was.
        if (calendarIdTable == null) {
            return
        }

        // Keys come from Hashtable enumeration, which is not sorted. The spinner order, and so the
        // default first selection, follow the table's hash order.
        val list1 = ArrayList<String>()
        val e = calendarIdTable!!.keys()
        while (e.hasMoreElements()) {
            val key = e.nextElement() as String
            list1.add(key)
        }

        val dataAdapter1 = ArrayAdapter<String>(
            this,
            android.R.layout.simple_spinner_item, list1
        )
        dataAdapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        calendarIdSpinner!!.adapter = dataAdapter1

        // The first spinner item is selected by default. Its id string is parsed to an Int, which
        // throws NumberFormatException for a non-numeric value; addNewEvent reads the selection
        // again before each event is made.
        val calendarString = calendarIdSpinner!!.selectedItem.toString()
        calendar_id = Integer.parseInt(calendarIdTable!![calendarString]!!)
    }

    /**
     * ButterKnife routes taps on each listed id into onClick, and the when below branches on the
     * same ids. A new clickable view therefore needs both an entry here and a branch there.
     */
    @OnClick(
        R.id.last_note_bottom,
        R.id.add_note_bottom,
        R.id.reminder_bottom,
        R.id.history_bottom,
        R.id.btnSubmit,
        R.id.btn_reminderSubmit,
        R.id.et_remind_time,
        R.id.sms_cardview,
        R.id.email_cardview,
        R.id.whatsapp_cardview,
        R.id.voice_call_cardview,
        R.id.save_cardview,
        R.id.alarmtiming_txt,
        R.id.alarm_cancel_txt,
        R.id.rem_alarmtiming_txt,
        R.id.rem_alarm_cancel_txt
    )
    fun onClick(v: View) {
        when (v.id) {
            // Tab pattern shared by several branches: the active tab's icon and label take
            // hint_color, the other three take text__bottom_color, and exactly one of the four
            // panels is visible. This tab also reloads the last note and the reminder each time it
            // is tapped.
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
                val lastNoteAsync: LastNoteAsync = LastNoteAsync()
                lastNoteAsync.execute()
                val remindrAsync = ReminderAsync()
                remindrAsync.execute()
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
                // BottomSheetBehavior.from throws IllegalArgumentException when the view's layout
                // params do not carry a BottomSheetBehavior, so linear_add_note must be set up as
                // a bottom sheet in the layout.
                mBottomSheetBehaviour = BottomSheetBehavior.from(linear_add_note)
                // resolveAttribute returns false when the theme has no actionBarSize, and the peek
                // height is then left unchanged. complexToDimensionPixelSize turns the resolved
                // dimension into pixels for the current screen density.
                if (theme.resolveAttribute(R.attr.actionBarSize, tv, true)) {
                    val actionBarHeight = TypedValue.complexToDimensionPixelSize(
                        tv.data,
                        resources.displayMetrics
                    )
                    mBottomSheetBehaviour.peekHeight = actionBarHeight
                }
                // expand the sheet after a short delay
                object : CountDownTimer(200, 100) {
                    override fun onTick(millisUntilFinished: Long) {

                    }

                    override fun onFinish() {
                        // from() is called again here instead of reading mBottomSheetBehaviour. If
                        // another tab reassigns that field within the 200 ms, this pending expand
                        // still targets the add-note sheet.
                        BottomSheetBehavior.from(linear_add_note).state =
                            BottomSheetBehavior.STATE_EXPANDED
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
                // Only the reminder panel is shown. Its time text and comment keep whatever
                // ReminderAsync last loaded, so an existing reminder appears already filled in.
                linear_reminder.visibility = View.VISIBLE

                // Same peek-height and delayed-expand steps as the add-note tab, applied to the
                // reminder panel.
                mBottomSheetBehaviour = BottomSheetBehavior.from(linear_reminder)
                if (theme.resolveAttribute(R.attr.actionBarSize, tv, true)) {
                    val actionBarHeight = TypedValue.complexToDimensionPixelSize(
                        tv.data,
                        resources.displayMetrics
                    )
                    mBottomSheetBehaviour.peekHeight = actionBarHeight
                }
                // expand the sheet after a short delay
                object : CountDownTimer(200, 100) {
                    override fun onTick(millisUntilFinished: Long) {

                    }

                    override fun onFinish() {
                        BottomSheetBehavior.from(linear_reminder).state =
                            BottomSheetBehavior.STATE_EXPANDED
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

                // History is queried again on every tap, so notes added since the last visit
                // appear. NotesHistoryAsync also rebuilds the adapter.
                val noteHistoryAsync = NotesHistoryAsync()
                noteHistoryAsync.execute()

                mBottomSheetBehaviour = BottomSheetBehavior.from(linear_history)
                if (theme.resolveAttribute(R.attr.actionBarSize, tv, true)) {
                    val actionBarHeight = TypedValue.complexToDimensionPixelSize(
                        tv.data,
                        resources.displayMetrics
                    )
                    mBottomSheetBehaviour.peekHeight = actionBarHeight
                }
                // expand the sheet after a short delay
                object : CountDownTimer(200, 100) {
                    override fun onTick(millisUntilFinished: Long) {

                    }

                    override fun onFinish() {
                        BottomSheetBehavior.from(linear_history).state =
                            BottomSheetBehavior.STATE_EXPANDED
                    }

                }.start()
            }

            // onNoteSave queues InsertNoteAsync before LastNoteAsync is queued below. The serial
            // executor finishes the insert's background work first, so the new note is the one
            // read back. With an empty note only a toast is shown, but the tab still switches.
            R.id.btnSubmit -> {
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
                val lastNoteAsync: LastNoteAsync = LastNoteAsync()
                lastNoteAsync.execute()
                val reminderAsync: ReminderAsync = ReminderAsync()
                reminderAsync.execute()

            }

            // Seeds the date picker with today. The rest of the reminder chain continues in
            // onDateSet and then onTimeSet.
            R.id.et_remind_time -> {
                val c = Calendar.getInstance()
                year = c.get(Calendar.YEAR)
                month = c.get(Calendar.MONTH)
                day = c.get(Calendar.DAY_OF_MONTH)

                val datePickerDialog =
                    DatePickerDialog(this@CRMcontactDetailPage, this, year, month, day)
                // minDate is the current moment in epoch milliseconds, so days before today cannot
                // be picked. A past time on today is rejected later by isTimeGreater.
                datePickerDialog.datePicker.minDate = Date().time
                datePickerDialog.show()
            }

            R.id.btn_reminderSubmit -> {
                // An event is created only after onTimeSet has stored a future moment. Without
                // one, the tap just returns to the last-note tab.
                val strString = strRemDateTime
                if (!TextUtils.isEmpty(strString)) {
                    val dialog = ProgressDialog(this)
                    dialog.setCancelable(false)
                    dialog.setCanceledOnTouchOutside(false)
                    dialog.setMessage("Processing...")
                    dialog.show()
                    // addNewEvent shows its own dialog and queues InsertReminderAsync. The reloads
                    // queued below run after that insert on the serial executor, so the new
                    // reminder row is visible to ReminderAsync.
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
                val lastNoteAsync: LastNoteAsync = LastNoteAsync()
                lastNoteAsync.execute()
                val reminderAsync: ReminderAsync = ReminderAsync()
                reminderAsync.execute()
            }
            // Tapping the reminder date on the last-note panel reloads the reminder and switches
            // to the reminder panel, opening it the same way the reminder tab does.
            R.id.alarmtiming_txt -> {
                val lastNoteAsync = ReminderAsync()
                lastNoteAsync.execute()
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
                    mBottomSheetBehaviour.peekHeight = actionBarHeight
                }
                // expand the sheet after a short delay
                object : CountDownTimer(200, 100) {
                    override fun onTick(millisUntilFinished: Long) {

                    }

                    override fun onFinish() {
                        BottomSheetBehavior.from(linear_reminder).state =
                            BottomSheetBehavior.STATE_EXPANDED
                    }

                }.start()
            }

            R.id.alarm_cancel_txt -> {
                // The cancel controls are made visible only by ReminderAsync after it has loaded a
                // stored EventId. So strRemEventId holds that id when either cancel control is
                // tapped.
                deleteEvent(strRemEventId)
            }

            R.id.rem_alarmtiming_txt -> {
                // The reminder panel's copy of the date only reloads the reminder; it does not
                // switch panels.
                val lastNoteAsync = ReminderAsync()
                lastNoteAsync.execute()
            }

            R.id.rem_alarm_cancel_txt -> {
                deleteEvent(strRemEventId)
            }

            R.id.email_cardview -> {
                onEmailsend()
            }
            R.id.sms_cardview -> {
                // A null number and a number that equals empty text both give the same toast. Any
                // exception from sendOverSMS, such as a missing profile vCard, is printed and the
                // tap does nothing else.
                try {
                    if (data[0].mobilephone != null) {
                        if (!data[0].mobilephone.equals("", ignoreCase = true)) {
                            sendOverSMS(data[0])
                        } else {
                            Toast.makeText(
                                applicationContext,
                                "Mobile number not found",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    } else {
                        Toast.makeText(
                            applicationContext,
                            "Mobile number not found",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            R.id.voice_call_cardview -> {
                // Dexter asks for CALL_PHONE at runtime. The listener below receives the combined
                // result once the user has answered or the permission was already granted.
                Dexter.withActivity(this)
                    .withPermissions(Manifest.permission.CALL_PHONE)
                    .withListener(object : MultiplePermissionsListener {
                        override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                            // The call is placed only when the permission is granted. A denial
                            // ends silently, and a permanent denial returns without any message.
                            if (report.areAllPermissionsGranted()) {
                                if (data[0].mobilephone != null) {
                                    if (!data[0].mobilephone.equals("", ignoreCase = true)) {
                                        val i2 = Intent(Intent.ACTION_CALL)
                                        // ACTION_CALL with a tel: URI dials at once instead of
                                        // opening the dialer, which is why CALL_PHONE is required.
                                        i2.data = Uri.parse("tel:" + data[0].mobilephone)

                                        // Repeats the grant check before startActivity. If the
                                        // permission is somehow not granted, the empty branch
                                        // means nothing happens.
                                        if (ActivityCompat.checkSelfPermission(
                                                mContext,
                                                Manifest.permission.CALL_PHONE
                                            ) != PackageManager.PERMISSION_GRANTED
                                        ) {

                                        } else {
                                            startActivity(i2)
                                        }
                                    } else {
                                        Toast.makeText(
                                            applicationContext,
                                            "Mobile number not found",
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                } else {
                                    Toast.makeText(
                                        mContext,
                                        "mobile number not found.",
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }
                            if (report.isAnyPermissionPermanentlyDenied) {
                                return
                            }
                        }

                        override fun onPermissionRationaleShouldBeShown(
                            permissions: List<PermissionRequest>,
                            token: PermissionToken
                        ) {
                            // Lets the system permission dialog go ahead without showing any
                            // custom rationale first.
                            token.continuePermissionRequest()
                        }
                    }).onSameThread().check()
            }
            // Only UnsupportedEncodingException is caught here. The chat is opened only on API
            // level M or higher; below that the tap does nothing, and sendOverWhatsapp is always
            // given empty message text.
            R.id.whatsapp_cardview -> try {
                if (data[0].mobilephone != null) {
                    if (!data[0].mobilephone.equals("", ignoreCase = true)) {
                        val shareInfo =
                            "Hi " + data[0].fullname + ", It was great to meet up. Let's stay connected here.\n\n- " + strFirstName + " " + strLastName + " , " + strDesignation + "\n" + "\"Stay connected with ReachMePlus\""
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            sendOverWhatsapp(data[0].mobilephone, "")
                        }
                    } else {
                        Toast.makeText(
                            applicationContext,
                            "Mobile number not found",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    Toast.makeText(applicationContext, "Mobile number not found", Toast.LENGTH_SHORT)
                        .show()
                }
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
            // fullname and mobilephone are required through !!. If either is null the
            // NullPointerException is caught below, the activity stays open, and no result is set.
            R.id.save_cardview -> try {
                val cardInformation = CardInformation()
                cardInformation.setName(data[0].fullname!!)
                cardInformation.setPhones(data[0].mobilephone!!)
                // Optional fields are copied only when non-null, so CardInformation keeps its own
                // defaults for anything the contact lacks.
                if (data[0].company != null) {
                    cardInformation.setOrganisation(data[0].company!!)
                }
                if (data[0].emailaddress != null) {
                    cardInformation.email = data[0].emailaddress!!
                }
                if (data[0].jobtitle != null) {
                    cardInformation.designation = data[0].jobtitle!!
                }
                if (data[0].address1_line1 != null) {
                    cardInformation.addresses = data[0].address1_line1!!
                }
                if (data[0].address1_city != null) {
                    cardInformation.setCity(data[0].address1_city!!)
                }
                if (data[0].address1_stateorprovince != null) {
                    cardInformation.state = data[0].address1_stateorprovince!!
                }
                if (data[0].address1_country != null) {
                    cardInformation.country = data[0].address1_country!!
                }
                if (data[0].address1_postalcode != null) {
                    cardInformation.zipCode = data[0].address1_postalcode!!
                }
                // A result is returned only when the card has a non-empty name.
                if (!MyUtils.isStringEmpty(cardInformation.getName()) && !MyUtils.isStringEmpty(
                        cardInformation.getName()
                    )
                ) {
                    // The card is serialized with Gson into the GetQRData extra, returned with
                    // RESULT_OK, and finish hands control back to the caller's activity-result
                    // handling.
                    val strCardInfo = Gson().toJson(cardInformation)
                    val resultInt = Intent()
                    resultInt.putExtra("GetQRData", strCardInfo)
                    setResult(Activity.RESULT_OK, resultInt)
                    finish()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun onEmailsend() {
        // TextUtils.isEmpty is true for null, so the first branch runs whenever emailaddress is
        // non-null. The second branch sends an empty recipient array.
        if (!TextUtils.isEmpty(data[0].emailaddress) || data[0].emailaddress != null) {
            val intent = Intent(Intent.ACTION_SEND)
            val recipients = arrayOf(data[0].emailaddress)
            intent.putExtra(Intent.EXTRA_EMAIL, recipients)
            intent.putExtra(Intent.EXTRA_SUBJECT, "")
            intent.putExtra(Intent.EXTRA_TEXT, "")
            intent.type = "text/html"
            // setPackage limits the intent to that one mail package. The chooser therefore offers
            // only that app, and the subject and body start empty.
            intent.setPackage("com.google.android.gm")
            startActivity(Intent.createChooser(intent, "Send mail"))
        } else {
            val intent = Intent(Intent.ACTION_SEND)
            val recipients = arrayOf("")
            intent.putExtra(Intent.EXTRA_EMAIL, recipients)
            intent.putExtra(Intent.EXTRA_SUBJECT, "")
            intent.putExtra(Intent.EXTRA_TEXT, "")
            intent.type = "text/html"
            intent.setPackage("com.google.android.gm")
            startActivity(Intent.createChooser(intent, "Send mail"))
        }
    }

    /**
     * A number without a plus sign gets one added before it goes into the URL. A null number
     * throws at !!, which is caught and printed, and the method continues with the null value.
     */
    @Throws(UnsupportedEncodingException::class)
    private fun sendOverWhatsapp(number: String?, info: String) {
        var number = number
        try {
            if (!number!!.contains("+")) {
                number = "+$number"
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // When the package is installed, a VIEW intent for the public send URL is pinned to that
        // package. The resolveActivity check skips startActivity when nothing can handle it. The
        // message text is URL-encoded as UTF-8.
        if (whatsappInstalledOrNot("com.whatsapp")) {
            try {
                val packageManager = mContext.packageManager
                val i = Intent(Intent.ACTION_VIEW)
                val url = "https://api.whatsapp.com/send?phone=" + number + "&text=" + URLEncoder.encode(info, "UTF-8")
                i.setPackage("com.whatsapp")
                i.data = Uri.parse(url)
                if (i.resolveActivity(packageManager) != null) {
                    mContext.startActivity(i)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else {
            // When the app is missing, a toast is shown and a market URI is opened. If no store
            // app handles it, the exception is caught and printed.
            try {
                val uri = Uri.parse("market://details?id=com.whatsapp")
                val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                Toast.makeText(mContext, "WhatsApp not Installed", Toast.LENGTH_SHORT).show()
                startActivity(goToMarket)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is not present, so the flag
     * ends true only when the lookup succeeds. GET_ACTIVITIES only affects what the returned info
     * contains.
     */
    private fun whatsappInstalledOrNot(uri: String): Boolean {
        val pm = Objects.requireNonNull(mContext.packageManager)
        var app_installed = false
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES)
            app_installed = true
        } catch (e: PackageManager.NameNotFoundException) {
            app_installed = false
        }

        return app_installed
    }

    /**
     * The user's own vCard text comes from the first element of databaseHelper.myQrDetails, cast
     * to ContactDetails and parsed with Ezvcard; first() takes the first card. An empty list or a
     * parse failure throws, and the SMS branch of onClick catches it.
     */
    private fun sendOverSMS(data: CRMSearchRes.MValue) {
        var vcardValues: VCard? = null
        vcardValues =
            Ezvcard.parse((databaseHelper!!.myQrDetails[0] as ContactDetails).myQrDetails).first()
        var firstName = ""
        var lastName = ""
        var design = ""
        // Given and family names come from the card's first structured name (the N property), and
        // the designation comes from the first TITLE, if present.
        if (vcardValues!!.structuredNames.size > 0) {
            firstName = vcardValues.structuredNames[0].given
            lastName = vcardValues.structuredNames[0].family
        }

        if (vcardValues!!.titles.size > 0) {
            val desgnation = vcardValues.titles[0].value
            if (desgnation != null) {
                design = desgnation
            }
        }
        // Sending needs a non-empty first name and a last name that is not blank after trimming.
        // Trimming with it <= ' ' strips spaces and control characters.
        if (firstName.isNotEmpty()) {
            if (lastName.trim { it <= ' ' }.isEmpty()) {
                Toast.makeText(
                    mContext,
                    "Please UpdateYour  Profile Last Name",
                    Toast.LENGTH_SHORT
                )
                    .show()
            } else {
                var shareInfo = ""
                if (data.fullname != null) {
                    shareInfo =
                        "Hi " + data.fullname + ", It was great to meet up. Let's stay connected here.\n\n- " + firstName + " " + lastName + " ," + design + "\n" + "\"Stay connected with ReachMePlus\""
                }
                // The greeting is built only when the contact's fullname is non-null. With a null
                // fullname the message stays empty and the both-fields toast is shown. The SMS
                // intent itself receives the trimmed number and an empty body.
                if (data.mobilephone != null) {
                    val phoneNo = data.mobilephone!!.trim { it <= ' ' }
                    val message = shareInfo
                    if (phoneNo.isNotEmpty() && message.isNotEmpty()) {
                        sendSMS(phoneNo, "")
                    } else {
                        Toast.makeText(
                            mContext,
                            "Please enter both phone number and message.",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } else {
                    Toast.makeText(mContext, "Mobile number is not found", Toast.LENGTH_SHORT).show()
                }
            }
        } else {
            Toast.makeText(mContext, "Please Update Your Profile First Name", Toast.LENGTH_SHORT)
                .show()
        }
    }

    private fun sendSMS(phoneNumber: String?, text: String) {
        if (phoneNumber != null) {
            // An sms: URI with ACTION_VIEW opens a messaging app with the number filled in, and
            // sms_body carries the prefilled text. The resolveActivity check avoids starting an
            // intent that nothing handles.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + phoneNumber))
            intent.putExtra("sms_body", text)
            try {
                if (intent.resolveActivity(packageManager) != null) {
                    mContext.startActivity(intent)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * A note is inserted only when the field has text; otherwise a toast asks for one. The insert
     * runs in InsertNoteAsync, so this returns before the row is written.
     */
    fun onNoteSave() {
        if (et_notes.text.toString() != null) {
            if (!TextUtils.isEmpty(et_notes.text.toString())) {
                val insertNoteAsync = InsertNoteAsync()
                insertNoteAsync.execute()
            } else {
                Toast.makeText(this, "Please add note", Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(this, "Please add note", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Stores the picked date, then seeds the time picker with the current time; Calendar.HOUR
     * gives 0–11. The date is rebuilt as day-month-year with a one-based month, parsed with
     * dd-MM-yyyy, and formatted with EEE to get the weekday abbreviation in the default locale.
     * When parsing, SimpleDateFormat accepts single-digit day and month fields.
     */
    override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
        myYear = year
        myday = dayOfMonth
        myMonth = month

        val c = Calendar.getInstance()
        hour = c.get(Calendar.HOUR)
        minute = c.get(Calendar.MINUTE)

        val inFormat = SimpleDateFormat("dd-MM-yyyy")
        var date: Date? = null
        try {
            date = inFormat.parse("$dayOfMonth-${month+1}-$year")
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        val outFormat = SimpleDateFormat("EEE")
        val goal = outFormat.format(date)
        dayname = goal

        // The time picker uses the device's 24-hour setting and reports back to onTimeSet through
        // this activity.
        TimePickerDialog(
            this, this, hour, minute,
            DateFormat.is24HourFormat(this)
        ).show()
    }

    /**
     * Callback when the time is set
     */

    override fun onTimeSet(view: TimePicker, hourOfDay: Int, minute: Int) {
        myHour = hourOfDay
        myMinute = minute
        var time24hr = ""
        val cal = Calendar.getInstance()
        // Gets the month abbreviation by setting MONTH on a calendar for the current moment and
        // formatting it with MMM in the default locale.
        val month_date = SimpleDateFormat("MMM")
        cal.set(Calendar.MONTH, myMonth)
        val month_name = month_date.format(cal.time)

        try {
            // Converts the picked 24-hour time to 12-hour text. For example, hour 14 and minute 5
            // give 14:5, which HH:mm parses and hh:mm a formats as 02:05 PM, with the AM/PM marker
            // taken from the locale.
            val _24HourTime = "" + myHour + ":" + myMinute
            val _24HourSDF = SimpleDateFormat("HH:mm")
            val _12HourSDF = SimpleDateFormat("hh:mm a")
            val _24HourDt = _24HourSDF.parse(_24HourTime)
            time24hr = _12HourSDF.format(_24HourDt)

        } catch (e: ParseException) {
            e.printStackTrace()
        }

        val finalmnth = myMonth + 1
        // isTimeGreater receives day-month-year with a one-based month plus the 12-hour text,
        // matching its dd-MM-yyyy hh:mm a pattern.
        if (isTimeGreater("$myday-$finalmnth-$myYear", time24hr)) {
            et_remind_time!!.text = """
                Year: $myYear
                Month: $myMonth
                Day: $myday
                Hour: $myHour
                Minute: $myMinute
                """.trimIndent()
            // The displayed reminder text is weekday, day, month abbreviation, year and 12-hour
            // time. InsertReminderAsync stores this same text as RemDateTime, and ReminderAsync
            // shows it again.
            et_remind_time!!.text =
                (dayname + ", " + myday + " " + month_name + " " + myYear + ", " + time24hr)
            // Built with spaces around the dashes and colons, a one-based month and no zero
            // padding; hour 14 and minute 5 end in 14 : 5 :00. It is passed as is to
            // dateConversiontomilisec, whose pattern is MM-dd-yyyy HH:mm:ss.
            strRemDateTime = "${myMonth + 1} -$myday - $myYear $myHour : $myMinute" + " :00"
            strRemTime = "$myHour:$myMinute"
            strRemDate = "${myMonth + 1} - $myday - $myYear"
        } else {
            // A past moment, or the current minute, is rejected here. The strRem* fields keep
            // whatever an earlier pick stored.
            Toast.makeText(this, "Picked Date is Less than Current Date", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // For this request code the method only reports success with a toast. Calendars are listed
        // again only by onCreate or by addNewEvent's null branch.
        if (requestCode == CALENDAR_REQUEST) {
            if (CalendarHelper.haveCalendarReadWritePermissions(this)) {
                Toast.makeText(this, "Have Calendar Read/Write Permission.", Toast.LENGTH_LONG)
                    .show()
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Parses with MM-dd-yyyy HH:mm:ss in the device's default time zone and returns epoch
     * milliseconds. On ParseException it returns 0.
     */
    fun dateConversiontomilisec(givenDateString: String): Long {
        var timeInMilliseconds: Long = 0
        val sdf = SimpleDateFormat("MM-dd-yyyy HH:mm:ss")
        try {
            val mDate = sdf.parse(givenDateString)
            timeInMilliseconds = mDate.time
            Log.e("Date in milli :: ", "" + timeInMilliseconds)
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return timeInMilliseconds
    }

    private fun addNewEvent(givenDateString: String) {
        val dialog = ProgressDialog(this)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setMessage("Processing...")
        dialog.show()
        // With no calendar table, no event is made: the user is told, the listing is tried again
        // to fill the spinner, and the reminder must be submitted again.
        if (calendarIdTable == null) {
            Toast.makeText(
                this, "No calendars found. " +
                        "Please ensure at least one google account has been added.", Toast.LENGTH_LONG
            ).show()
            calendarIdTable = CalendarHelper.listCalendarId(this)
            updateCalendarIdSpinner()
            dialog.dismiss()
            return
        }
        // Start and end are parsed from the same text, so both values are equal.
        val tenMinutesFromNow =
            dateConversiontomilisec(givenDateString)
        val tenMinutesFromNow1 =
            dateConversiontomilisec(givenDateString)
        // The spinner is read again so the event goes on the calendar selected now, not the one
        // chosen when the spinner was filled.
        val calendarString = calendarIdSpinner!!.selectedItem.toString()
        calendar_id = Integer.parseInt(calendarIdTable!![calendarString]!!)
        var strMsg = et_remind_Comments!!.text.toString()
        // The returned event id is saved before InsertReminderAsync is queued, because that task
        // writes strRemEventId into the EventId column. The comment text is passed together with
        // two fixed strings, the two times, two flags, the calendar id and the value 3.
        strRemEventId = CalendarHelper.MakeNewCalendarEntry(
            this, strMsg, "description",
            "Somewhere", tenMinutesFromNow, tenMinutesFromNow1, false, true, calendar_id, 3
        )
        val insertReminderAsync = InsertReminderAsync()
        insertReminderAsync.execute()
        dialog.dismiss()
    }

    /**
     * toLong throws NumberFormatException for a non-numeric id before anything is deleted. The
     * event URI is Events.CONTENT_URI with the id appended, and delete returns the number of rows
     * removed, which is logged. Deleting calendar rows needs write permission, and without it the
     * resolver throws SecurityException.
     */
    fun deleteEvent(eventiD: String) {
        val dialog = ProgressDialog(this)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setMessage("Processing...")
        dialog.show()
        val eventID = eventiD.toLong()
        val cr = contentResolver
        val deleteUri: Uri
        deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventID)
        val rows = cr.delete(deleteUri, null, null)
        Log.i("DEBUG_TAG", "Rows deleted: $rows")
        dialog.dismiss()
        // ReminderDElAsync then removes this contact's tblReminder rows and reloads the reminder
        // views. The toast appears at once, whatever row count the calendar delete returned.
        val reminderAsync: ReminderDElAsync = ReminderDElAsync()
        reminderAsync.execute()
        Toast.makeText(this, "Reminder canceled", Toast.LENGTH_LONG).show()
    }

    // Returns whether the picked date and time lie after the current time.
    fun isTimeGreater(date: String, time: String): Boolean {
        // The current time is formatted and parsed again so its seconds are dropped, and both
        // sides are compared at minute precision. With the time now 10:30 AM, a pick of 10:30 AM
        // compares equal and gives false, while 10:31 AM gives true. A ParseException falls
        // through to the final return true.
        val sdf = SimpleDateFormat("dd-MM-yyyy hh:mm a")
        val curentTimeString = sdf.format(Date())
        try {
            val currentTime = sdf.parse(curentTimeString)
            val pickedTime = sdf.parse("$date $time")

            if (pickedTime.compareTo(currentTime) > 0) {
                return true
            }
            return false

        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return true
    }

    // Returns whether the given date and time have been reached.
    fun isDAteTimeGreater(datetime: String): Boolean {
        // Traced with a reminder at 14:05. At 14:04 the reminder is later than now, so the result
        // is false. At 14:05 the two are equal, so it is true. At 14:06 the reminder is earlier,
        // the outer check is skipped, and it is also true. Unparseable text gives true as well.
        val sdf = SimpleDateFormat("MM-dd-yyyy HH:mm")
        val curentTimeString = sdf.format(Date())
        try {
            val currentTime = sdf.parse(curentTimeString)
            val pickedTime = sdf.parse(datetime)
            if (pickedTime.compareTo(currentTime) >= 0) {
                if (pickedTime.compareTo(currentTime) == 0) {
                    return true
                } else {
                    return false
                }
            }
            return true

        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return true
    }


    // doubles quotes so the value stays inside an SQL string literal
    private fun escapeSqlLiteral(value: String?): String {
        // Kotlin's toString on a null String? gives the text null, so a null value is written as
        // that word. Every single quote is doubled, so it's becomes it''s inside the quoted SQL
        // literal.
        return value.toString().replace("'", "''")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing every pending callback stops the reminder polling loop. Without this, the
        // Runnable would keep reposting after the activity is gone.
        if (handler != null)
            handler!!.removeCallbacksAndMessages(null)
    }

    /**
     * An AsyncTask instance can run only once, so every caller creates a new one. The dialog is
     * built in the constructor, on the UI thread where the task is created.
     */
    private inner class LastNoteAsync : AsyncTask<Void, Void, Void>() {

        private val dialog: ProgressDialog = ProgressDialog(this@CRMcontactDetailPage)
        override fun doInBackground(vararg params: Void?): Void? {
            try {
                dataList!!.clear()
                val vchMob = data[0].mobilephone.toString()
                // Fetches the newest note for this mobile number: rows are ordered by ID
                // descending with LIMIT 1. A null mobilephone becomes the text null through
                // toString.
                val rs = mydb!!.querydata("Select ID ,NoteDate ,NoteComments ,ContactId ,vchMobileNo  from tblNotes where vchMobileNo='" + escapeSqlLiteral(vchMob) + "' order by ID desc LIMIT 1")
                val count = rs!!.count
                // With no rows, a placeholder entry is added whose comment is the No Data
                // Available text. onPostExecute recognises the placeholder by comparing against
                // that exact text.
                if (count == 0) {
                    map = HashMap()
                    map.put("NoteComments", "No Data Available")
                    map.put("NoteDate", "")
                    dataList!!.add(map as HashMap<Any, Any>)
                }
                rs.moveToFirst()
                if (rs != null && rs!!.moveToFirst()) {
                    // With LIMIT 1 this loop reads at most one row, and the cursor is not closed
                    // here.
                    do {
                        map = HashMap()
                        val tt: String = rs!!.getString(rs!!.getColumnIndex("NoteComments"))
                        map.put("NoteComments", tt)
                        val disc: String = rs!!.getString(rs!!.getColumnIndex("NoteDate"))
                        map.put("NoteDate", disc)
                        dataList!!.add(map as HashMap<Any, Any>)
                    } while (rs!!.moveToNext())
                }
            } catch (e: Exception) {
                // Any failure during the query adds the same placeholder, so the panel shows No
                // Data Available instead of stale text.
                map = HashMap()
                map.put("NoteComments", "No Data Available")
                map.put("NoteDate", "")
                dataList!!.add(map as HashMap<Any, Any>)
                e.printStackTrace()
            }

            return null
        }

        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            try {
                if (dataList!!.size > 0) {
                    last_note_comment.text = dataList!![0].get("NoteComments").toString()
                    // The placeholder hides the date line. A real note shows its date converted
                    // from the dd-MM-yyyy pattern to dd MMM yyyy through
                    // MyUtils.convertDateFormat; the stored NoteDate from InsertNoteAsync also has
                    // the time after the date. Exceptions here are ignored and the dialog is still
                    // dismissed.
                    if (dataList!![0].get("NoteComments").toString().contentEquals("No Data Available")) {
                        datetv_lastnote.visibility = View.GONE
                    } else {
                        strMSg = dataList!![0].get("NoteComments").toString()
                        datetv_lastnote.visibility = View.VISIBLE
                        datetv_lastnote.text = MyUtils.convertDateFormat(
                            "dd-MM-yyyy",
                            "dd MMM yyyy",
                            dataList!![0].get("NoteDate").toString()
                        )
                        last_note_comment.text = dataList!![0].get("NoteComments").toString()
                    }
                } else {
                    last_note_comment.text = "No Data Available"
                    datetv_lastnote.visibility = View.GONE
                }
            } catch (e: Exception) {
            }

            dialog.dismiss()
        }

        /**
         * Shows a dialog that cannot be cancelled, on the UI thread, before the background query
         * starts. onPostExecute dismisses it.
         */
        override fun onPreExecute() {
            super.onPreExecute()
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            dialog.setMessage("Processing...")
            dialog.show()
        }
    }

    /**
     * Loads the newest reminder for this mobile number and sets the shared fields the polling loop
     * and the cancel controls depend on: strRemEventId and strRemDateTimeHandler.
     */
    private inner class ReminderAsync : AsyncTask<Void, Void, Void>() {

        private val dialog: ProgressDialog = ProgressDialog(this@CRMcontactDetailPage)
        override fun doInBackground(vararg params: Void?): Void? {
            try {
                RemdataList!!.clear()
                val vchMob = data[0].mobilephone.toString()
                val rs = mydb!!.querydata("Select ID ,RemDate ,RemTime ,RemDateTime,RemComments ,ContactId ,vchMobileNo,EventId  from tblReminder where vchMobileNo='" + escapeSqlLiteral(vchMob) + "' order by ID desc LIMIT 1")
                val count = rs!!.count
                // The placeholder carries empty EventId, RemDate, RemTime and RemDateTime values,
                // so onPostExecute can clear every reminder field from it.
                if (count == 0) {
                    map = HashMap()
                    map.put("RemComments", "No Data Available")
                    map.put("RemDate", "")
                    map.put("RemTime", "")
                    map.put("EventId", "")
                    map.put("RemDateTime", "")
                    RemdataList!!.add(map as HashMap<Any, Any>)
                }
                rs.moveToFirst()
                if (rs != null && rs!!.moveToFirst()) {
                    do {
                        map = HashMap()
                        val tt: String = rs!!.getString(rs!!.getColumnIndex("RemComments"))
                        map.put("RemComments", tt)
                        val disc: String = rs!!.getString(rs!!.getColumnIndex("RemDate"))
                        map.put("RemDate", disc)
                        val RemTime: String = rs!!.getString(rs!!.getColumnIndex("RemTime"))
                        map.put("RemTime", RemTime)
                        val eventId: String = rs!!.getString(rs!!.getColumnIndex("EventId"))
                        map.put("EventId", eventId)
                        val eventdateTime: String = rs!!.getString(rs!!.getColumnIndex("RemDateTime"))
                        map.put("RemDateTime", eventdateTime)

                        RemdataList!!.add(map as HashMap<Any, Any>)
                    } while (rs!!.moveToNext())
                }
            } catch (e: Exception) {
                map = HashMap()
                map.put("RemComments", "No Data Available")
                map.put("RemDate", "")
                map.put("RemTime", "")
                map.put("EventId", "")
                map.put("RemDateTime", "")
                RemdataList!!.add(map as HashMap<Any, Any>)
                e.printStackTrace()
            }

            return null
        }

        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            try {
                if (RemdataList!!.size > 0) {
                    // With no reminder, all four indicators are hidden, the inputs are cleared,
                    // and strRemDateTimeHandler is emptied. That makes the polling loop skip its
                    // deletion check until a new reminder is loaded.
                    if (RemdataList!![0].get("RemComments").toString().contentEquals("No Data Available")) {
                        alarmtiming_txt.visibility = View.GONE
                        alarm_cancel_txt.visibility = View.GONE
                        rem_alarmtiming_txt.visibility = View.GONE
                        rem_alarm_cancel_txt.visibility = View.GONE
                        strRemEventId = RemdataList!![0].get("EventId").toString()
                        et_remind_time.text = ""
                        et_remind_Comments.setText("")
                        strRemDateTimeHandler = ""

                    } else {
                        try {
                            // A stored reminder puts its display text and comment back into the
                            // panel. strRemDateTimeHandler becomes the RemDate text, a space, and
                            // the RemTime text, and that value is what isDAteTimeGreater parses.
                            et_remind_time.text = RemdataList!![0].get("RemDateTime").toString()
                            et_remind_Comments.setText(RemdataList!![0].get("RemComments").toString())
                            strRemDateTimeHandler = RemdataList!![0].get("RemDate").toString() + " " + RemdataList!![0].get("RemTime")
                        } catch (e: Exception) {
                          try {
                              strRemDateTimeHandler = ""
                          } catch (e: Exception) {

                          }

                        }
                        try {
                            // The event id is kept for the cancel controls, and both sets of
                            // indicators are shown. The date label is converted from MM-dd-yyyy to
                            // EEE,dd MMM; if that throws, the views stay visible with their
                            // earlier text.
                            strRemEventId = RemdataList!![0].get("EventId").toString()
                            rem_alarmtiming_txt.visibility = View.VISIBLE
                            rem_alarm_cancel_txt.visibility = View.VISIBLE

                            alarmtiming_txt.visibility = View.VISIBLE
                            alarm_cancel_txt.visibility = View.VISIBLE


                            alarmtiming_txt.text = MyUtils.convertDateFormat(
                                "MM-dd-yyyy",
                                "EEE,dd MMM",
                                RemdataList!![0].get("RemDate").toString()
                            )

                            rem_alarmtiming_txt.text = MyUtils.convertDateFormat(
                                "MM-dd-yyyy",
                                "EEE,dd MMM",
                                RemdataList!![0].get("RemDate").toString()
                            )
                        } catch (e: Exception) {

                        }
                    }
                } else {
                    alarmtiming_txt.visibility = View.GONE
                    alarm_cancel_txt.visibility = View.GONE
                    rem_alarmtiming_txt.visibility = View.GONE
                    rem_alarm_cancel_txt.visibility = View.GONE
                }
            } catch (e: Exception) {
            }

            dialog.dismiss()
        }

        override fun onPreExecute() {
            super.onPreExecute()
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            dialog.setMessage("Processing...")
            dialog.show()
        }
    }

    /**
     * Stores the note text with the current time formatted as dd-MM-yyyy hh:mm a, an empty
     * ContactId and the contact's mobile number. The date part is what LastNoteAsync converts for
     * display.
     */
    private inner class InsertNoteAsync : AsyncTask<Void, Void, Void>() {
        private val dialog: ProgressDialog = ProgressDialog(this@CRMcontactDetailPage)
        override fun doInBackground(vararg params: Void?): Void? {
            try {
                val c = Calendar.getInstance().time
                System.out.println("Current time => $c")
                val df = SimpleDateFormat("dd-MM-yyyy hh:mm a")
                val strDate = df.format(c)
                strDate.toString()

                // quotes in the note are doubled so they stay inside the SQL literal
                val strNote = et_notes!!.text.toString().replace("'", "''")
                // The note text already has its quotes doubled, so it is concatenated directly.
                // The mobile number goes through escapeSqlLiteral.
                mydb!!.query("Insert into tblNotes(NoteDate,NoteComments,ContactId,vchMobileNo)values('" + strDate + "','" + strNote + "','','" + escapeSqlLiteral(data[0].mobilephone) + "')")
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return null
        }

        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            try {
                // The success toast and the clearing of the field run after every execution,
                // because doInBackground only prints an insert exception.
                Toast.makeText(
                    this@CRMcontactDetailPage,
                    "New note added successfully",
                    Toast.LENGTH_SHORT
                ).show()
                et_notes!!.setText("")
            } catch (e: Exception) {

            }
            dialog.dismiss()
        }

        override fun onPreExecute() {
            super.onPreExecute()
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            dialog.setMessage("Processing...")
            dialog.show()
        }
    }

    /**
     * Reads every note for this mobile number, newest first, into HisdtaList, with the same
     * placeholder handling as LastNoteAsync for an empty or failed query.
     */
    private inner class NotesHistoryAsync : AsyncTask<Void, Void, Void>() {
        private val dialog: ProgressDialog = ProgressDialog(this@CRMcontactDetailPage)

        override fun doInBackground(vararg params: Void?): Void? {
            try {
                HisdtaList!!.clear()
                val vchMob = data[0].mobilephone.toString()
                val rs = mydb!!.querydata("Select ID, NoteDate, NoteComments, ContactId, vchMobileNo from tblNotes where vchMobileNo='" + escapeSqlLiteral(vchMob) + "' order by ID desc")
                val count = rs!!.count
                if (count == 0) {
                    map = HashMap()
                    map.put("NoteComments", "No Data Available")
                    map.put("NoteDate", "")
                    HisdtaList!!.add(map as HashMap<Any, Any>)
                }
                rs.moveToFirst()
                if (rs != null && rs!!.moveToFirst()) {
                    do {
                        map = HashMap()
                        val tt: String = rs!!.getString(rs!!.getColumnIndex("NoteComments"))
                        map.put("NoteComments", tt)
                        val disc: String = rs!!.getString(rs!!.getColumnIndex("NoteDate"))
                        map.put("NoteDate", disc)
                        HisdtaList!!.add(map as HashMap<Any, Any>)
                    } while (rs!!.moveToNext())
                }
            } catch (e: Exception) {
                map = HashMap()
                map.put("NoteComments", "No Data Available")
                map.put("NoteDate", "")
                HisdtaList!!.add(map as HashMap<Any, Any>)
                e.printStackTrace()
            }

            return null
        }

        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            try {
                // The placeholder means the list normally reaches this point non-empty, so the
                // adapter gets at least the No Data Available entry. The adapter holds the
                // HisdtaList object itself, and the next run clears and refills it.
                if (HisdtaList!!.size > 0) {

                    mLayoutManagerForApp = LinearLayoutManager(this@CRMcontactDetailPage)
                    recycler_history_note.layoutManager = mLayoutManagerForApp
                    recycler_history_note.itemAnimator = DefaultItemAnimator()
                    notesHistoryAdapter = NotesHistoryAdapter(this@CRMcontactDetailPage, HisdtaList!!)
                    // Fixed size and disabled nested scrolling let the list scroll as part of the
                    // enclosing NestedScrollView instead of on its own.
                    recycler_history_note.setHasFixedSize(true)
                    recycler_history_note.isNestedScrollingEnabled = false
                    recycler_history_note.adapter = notesHistoryAdapter
                } else {
                    recycler_history_note.visibility = View.GONE
                }
            } catch (e: Exception) {

            }
            dialog.dismiss()
        }

        override fun onPreExecute() {
            super.onPreExecute()
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            dialog.setMessage("Processing...")
            dialog.show()
        }
    }

    /**
     * Writes the reminder row: date and time text from onTimeSet, the comment, an empty ContactId,
     * the mobile number, the calendar event id and the displayed time text. strRemDate and
     * strRemTime are built from integers, dashes, colons and spaces, so they are not escaped.
     */
    private inner class InsertReminderAsync : AsyncTask<Void, Void, Void>() {
        private val dialog: ProgressDialog = ProgressDialog(this@CRMcontactDetailPage)
        override fun doInBackground(vararg params: Void?): Void? {
            try {

                // quotes in the comment are doubled so they stay inside the SQL literal
                val strComments = et_remind_Comments!!.text.toString().replace("'", "''")
                val MobNo = data[0].mobilephone.toString()
                // RemDateTime stores the text shown in et_remind_time, while RemDate and RemTime
                // keep the numeric forms used by the polling check.
                mydb!!.query("Insert into tblReminder(RemDate ,RemTime ,RemComments ,ContactId ,vchMobileNo ,EventId,RemDateTime )values('" + strRemDate + "','" + strRemTime + "','" + strComments + "','','" + escapeSqlLiteral(MobNo) + "','" + escapeSqlLiteral(strRemEventId) + "','" + escapeSqlLiteral(et_remind_time.text.toString()) + "')")
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return null
        }

        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            try {
                // The toast appears even when the insert failed, because doInBackground only
                // prints the exception; the field cleared afterwards is et_notes.
                Toast.makeText(this@CRMcontactDetailPage, "Reminder added successfully", Toast.LENGTH_SHORT).show()
                et_notes!!.setText("")
            } catch (e: Exception) {

            }
            dialog.dismiss()
        }

        override fun onPreExecute() {
            super.onPreExecute()
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            dialog.setMessage("Processing...")
            dialog.show()
        }
    }

    /**
     * Deletes every tblReminder row for this mobile number, not just the row for the cancelled
     * event, so the contact is left with no stored reminder.
     */
    private inner class ReminderDElAsync : AsyncTask<Void, Void, Void>() {
        private val dialog: ProgressDialog = ProgressDialog(this@CRMcontactDetailPage)
        override fun doInBackground(vararg params: Void?): Void? {
            try {
                mydb!!.query("delete from tblReminder where vchMobileNo='" + escapeSqlLiteral(data[0].mobilephone) + "'")
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return null
        }

        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            try {
                // After the delete, all four indicators are hidden and ReminderAsync runs. It
                // finds no row, clears strRemDateTimeHandler and the inputs, and so stops the
                // polling loop from deleting again.
                alarmtiming_txt.visibility = View.GONE
                alarm_cancel_txt.visibility = View.GONE
                rem_alarmtiming_txt.visibility = View.GONE
                rem_alarm_cancel_txt.visibility = View.GONE
                val reminderAsync: ReminderAsync = ReminderAsync()
                reminderAsync.execute()
            } catch (e: Exception) {

            }
            dialog.dismiss()
        }

        override fun onPreExecute() {
            super.onPreExecute()
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            dialog.setMessage("Processing...")
            dialog.show()
        }
    }

}
