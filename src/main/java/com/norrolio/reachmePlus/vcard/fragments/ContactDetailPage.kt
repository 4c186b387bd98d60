package com.norrolio.reachmePlus.vcard.fragments

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.graphics.Bitmap
import android.os.Handler
import android.util.TypedValue
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.cardview.widget.CardView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.norrolio.reachmePlus.vcard.Adapter.NotesHistoryAdapter
import com.norrolio.reachmePlus.vcard.Model.ContactDetails
import com.norrolio.reachmePlus.vcard.Model.ExportContactReq
import com.norrolio.reachmePlus.vcard.R
import com.norrolio.reachmePlus.vcard.database.DatabaseHelper
import com.norrolio.reachmePlus.vcard.database.DatabasehelperNote

import de.hdodenhof.circleimageview.CircleImageView
import java.util.ArrayList
import java.util.HashMap
import java.util.Hashtable

/**
 * The activity is its own date and time listener, so it can pass itself to a DatePickerDialog or
 * TimePickerDialog.
 */
class ContactDetailPage : AppCompatActivity(), DatePickerDialog.OnDateSetListener,
    TimePickerDialog.OnTimeSetListener {
    // Initialize the global variables for widgets and datas after define...
    private var strUserFirstName: String? = null
    private var strUserLastName: String? = null
    private var strFullName: String? = null
    private var strUserDesignation: String? = null
    private var strUserMobileNo: String? = null
    private var strOrganisation: String? = null
    /**
     * A lateinit view read before ButterKnife binding throws UninitializedPropertyAccessException
     * rather than returning null.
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
    @BindView(R.id.ivPushCRMt)
    lateinit var ivPushCRMt: ImageView

    @BindView(R.id.ivEdit)
    lateinit var ivEdit: ImageView


    @BindView(R.id.root)
    lateinit var root_view: RelativeLayout


    @BindView(R.id.linear_add_note)
    lateinit var linear_add_note: LinearLayout
    @BindView(R.id.linear_history)
    lateinit var linear_history: LinearLayout
    @BindView(R.id.linear_last_note)
    lateinit var linear_last_note: LinearLayout
    @BindView(R.id.linear_reminder)
    lateinit var linear_reminder: LinearLayout

    @JvmField
    @BindView(R.id.his_img)
    var his_img: ImageView? = null
    @JvmField
    @BindView(R.id.lastnote_img)
    var lastnote_img: ImageView?=null
    @JvmField
    @BindView(R.id.addnote_img)
    var addnote_img: ImageView?=null
    @JvmField
    @BindView(R.id.rem_img)
    var rem_img: ImageView?=null

    @BindView(R.id.whatsapp_cardview)
    lateinit var whatsapp_cardview: CardView

    @BindView(R.id.back_relative)
    lateinit var back_relative: RelativeLayout

    lateinit var mydb: DatabasehelperNote


    @BindView(R.id.scrollView)
    lateinit var scrollView: NestedScrollView

    /**
     * Stays null until a bottom sheet behaviour is attached.
     */
    private var mBottomSheetBehaviour: BottomSheetBehavior<*>? = null

    private var mLayoutManagerForApp: LinearLayoutManager? = null

    //Add Notes TextView..
    @JvmField
    @BindView(R.id.addnote_txtbottom)
    var addnote_txtbottom: TextView? = null
    @JvmField
    @BindView(R.id.lasnote_txtbottom)
    var lasnote_txtbottom: TextView? = null
    @JvmField
    @BindView(R.id.his_txtbottom)
    var his_txtbottom: TextView? = null
    @JvmField
    @BindView(R.id.rem_txtbottom)
    var rem_txtbottom: TextView? = null

    //Add NotesList...
    @BindView(R.id.recycler_history_note)
    lateinit var recycler_history_note: RecyclerView



    /**
     * Throws if read before the dialog is built, so it is only safe to reach after creation.
     */
    lateinit var dialogDynamicLink: AlertDialog

    @BindView(R.id.datetv_lastnote)
    lateinit var datetv_lastnote: TextView

    @BindView(R.id.last_note_bottom)
    lateinit var last_note_bottom: LinearLayout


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

    @BindView(R.id.et_notes)
    lateinit var et_notes: EditText

    @BindView(R.id.btnSubmit)
    lateinit var btnSubmit: AppCompatButton


    //Reminder ID's
    @BindView(R.id.et_remind_time)
    lateinit var et_remind_time: TextView
    @BindView(R.id.et_remind_Comments)
    lateinit var et_remind_Comments: EditText

    @BindView(R.id.btn_reminderSubmit)
    lateinit var btn_reminderSubmit: AppCompatButton

    var mView: View? = null

    private var month = 0

    private var year: Int = 0

    private var minute = 0

    private lateinit var dataList: ArrayList<HashMap<Any, Any>>

    private lateinit var HisdtaList: ArrayList<HashMap<Any, Any>>

    private lateinit var RemdataList: ArrayList<HashMap<Any, Any>>

    private lateinit var map: HashMap<Any, Any>

    private lateinit var notesHistoryAdapter: NotesHistoryAdapter

    /**
     * Nullable rather than lateinit, so callers must handle a missing helper, unlike mydb.
     */
    private  var databaseHelper: DatabaseHelper?=null

    private var hour: Int = 0

    private var day = 0

    private lateinit var handler: Handler

    private var delayTime = 3000

    /**
     * These lateinit strings have no default value and throw if read before they are assigned. The
     * strings below them start empty instead and are always safe to read.
     */
    private lateinit var strConatctData: String
    private lateinit var strState: String
    private lateinit var strCity: String
    private lateinit var strCountry: String
    private lateinit var strStreet: String
    private lateinit var strZipCode: String
    private lateinit var strEmail: String
    private lateinit var strEmail2: String
    private lateinit var strEmail3: String
    private var strrecipient: String = ""
    private var strMSg: String = ""
    /**
     * This is a single request object for the activity's lifetime. The reference never changes, so
     * any data goes into its fields.
     */
    private val exportRequest: ExportContactReq = ExportContactReq()
    private var contactDetails: MutableList<ContactDetails> = mutableListOf()
    private var strRemDateTime:String= ""
    private var dayname:String= ""

    @JvmField
    @BindView(R.id.calendarIdSpinner)
    var calendarIdSpinner: Spinner? = null

    /**
     * This is a second set of date and time parts, kept apart from the month, year, day, hour and
     * minute fields above. All start at 0 until set.
     */
    private var myYear = 0
    private var myday = 0
    private var myMonth = 0
    private var myHour = 0
    private var myMinute = 0
    private var calendar_id = 0

    private var tv = TypedValue()

    /**
     * Stays null until assigned. As a Hashtable it throws NullPointerException on any null key or
     * value, so each calendar name and id must be non-null before it is put in.
     */
    private var calendarIdTable: Hashtable<String, String>? = null

    private var strRemTime: String = ""
    private var strRemDateTimeHandler: String = ""

    private var strRemDate: String = ""

    private var strRemEventId: String = ""

    private var strContactFrom:String = ""
}
