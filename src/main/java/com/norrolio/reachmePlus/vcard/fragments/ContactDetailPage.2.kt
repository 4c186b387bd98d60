package com.norrolio.reachmePlus.vcard.fragments

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.graphics.Bitmap
import android.os.Handler
import android.util.TypedValue
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.LinearLayoutManager
import butterknife.BindView
import com.norrolio.reachmePlus.vcard.Adapter.NotesHistoryAdapter
import com.norrolio.reachmePlus.vcard.Model.ContactDetails
import com.norrolio.reachmePlus.vcard.R
import com.norrolio.reachmePlus.vcard.database.DatabasehelperNote
import java.util.ArrayList
import java.util.HashMap

/**
 * The activity implements both listener interfaces so it can be passed directly as the callback to
 * DatePickerDialog and TimePickerDialog. onDateSet reports the month zero-based, and onTimeSet
 * reports the hour as 0–23.
 */
class ContactDetailPage : AppCompatActivity(), DatePickerDialog.OnDateSetListener,
    TimePickerDialog.OnTimeSetListener {
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var mydb: DatabasehelperNote

    /**
     * lateinit leaves the backing field non-private, so ButterKnife's generated binder can assign
     * it. Until the view is bound, any access throws.
     */
    @BindView(R.id.ivEdit)
    lateinit var ivEdit: ImageView

    @BindView(R.id.btn_reminderSubmit)
    lateinit var btn_reminderSubmit: AppCompatButton

    @BindView(R.id.addnote_txtbottom)
    lateinit var addnote_txtbottom: TextView

    @BindView(R.id.lasnote_txtbottom)
    lateinit var lasnote_txtbottom: TextView

    @BindView(R.id.his_txtbottom)
    lateinit var his_txtbottom: TextView

    @BindView(R.id.rem_txtbottom)
    lateinit var rem_txtbottom: TextView

    @BindView(R.id.addnote_img)
    lateinit var addnote_img: ImageView

    @BindView(R.id.lastnote_img)
    lateinit var lastnote_img: ImageView

    @BindView(R.id.his_img)
    lateinit var his_img: ImageView

    @BindView(R.id.rem_img)
    lateinit var rem_img: ImageView

    @BindView(R.id.calendarIdSpinner)
    lateinit var calendarIdSpinner: Spinner

    @BindView(R.id.root)
    lateinit var root_view: RelativeLayout

    @BindView(R.id.ivPushCRMt)
    lateinit var ivPushCRMt: ImageView
    /**
     * Like the bound views, this throws if read before it is assigned.
     */
    lateinit var dialogDynamicLink: AlertDialog
    var notesHistoryAdapter: NotesHistoryAdapter? = null


    var mLayoutManagerForApp: LinearLayoutManager? = null
    var dataList: ArrayList<HashMap<Any, Any>>? = null
    var mBitmap: Bitmap? = null


    var map: HashMap<Any, Any>? = null
    var HisdtaList: ArrayList<HashMap<Any, Any>>? = null
    var RemdataList: ArrayList<HashMap<Any, Any>>? = null
    var handler: Handler? = null

    var month: Int = 0
    var day: Int = 0
    var year: Int = 0
    var myMonth: Int = 0
    var myYear: Int = 0
    var myday: Int = 0

    var minute: Int = 0
    var hour: Int = 0
    var myHour: Int = 0
    var myMinute: Int = 0
    var strUserFirstName: String? = null
    var strUserLastName: String? = null
    var strUserMobileNo: String? = null
    var strUserDesignation: String? = null
    var strOrganisation: String? = null

    var strFullName: String? = null
    var strEmail: String? = null
    var strEmail2: String? = null
    var strEmail3: String? = null
    var strStreet: String? = null
    var strCity: String? = null
    var strZipCode: String? = null
    var strState: String? = null
    var strCountry: String? = null
    var strConatctData: String? = null
    var strMSg:String = ""
    var strrecipient: String = ""
    /**
     * It starts as an empty list rather than null, and List is read-only here, so contents change
     * only by reassigning it.
     */
    var contactDetails: List<ContactDetails> = ArrayList()
    /**
     * This is nullable yet starts empty, so readers must treat both null and "" as no value.
     */
    var strRemDateTime: String? = ""
    var dayname: String = ""
    var tv = TypedValue()
    var strRemTime: String = ""
    var strRemDateTimeHandler: String = ""
    var strRemDate: String = ""
    var strRemEventId: String = ""
    var strContactFrom: String = ""
    var delayTime = 3000
    var calendar_id: Int = 0
}
