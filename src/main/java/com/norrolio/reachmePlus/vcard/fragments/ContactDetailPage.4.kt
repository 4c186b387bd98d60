package com.norrolio.reachmePlus.vcard.fragments

import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.app.TimePickerDialog
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.CountDownTimer
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import butterknife.BindView
import butterknife.OnClick

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.norrolio.reachmePlus.vcard.Activities.EditContactActivity
import com.norrolio.reachmePlus.vcard.Model.ContactDetails
import com.norrolio.reachmePlus.vcard.R
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONException
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

/**
 * Screen for a single contact. Every action reads the contact from contactDetails[0]. The bottom
 * tabs switch between four panels: last note, add note, history and reminder. The class is the
 * date and time listener for the reminder pickers.
 */
class ContactDetailPage : AppCompatActivity(),
    DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    /**
     * The value "App" means the contact's number is stored apart from its country code. For those
     * contacts, the code joins country code and number before any lookup or message.
     */
    private var strContactFrom = ""
    /**
     * One TypedValue is reused for every action bar height lookup. It is overwritten on each call.
     */
    private var tv = TypedValue()
    private var strMobileNo: String? = null

    var sendto = ""
    var subject = ""
    var isSuccess = false

    private val STORAGE_REQUEST = 1

    @BindView(R.id.linear_last_note)
    lateinit var linear_last_note: LinearLayout

    @BindView(R.id.linear_add_note)
    lateinit var linear_add_note: LinearLayout

    @BindView(R.id.linear_history)
    lateinit var linear_history: LinearLayout

    @BindView(R.id.linear_reminder)
    lateinit var linear_reminder: LinearLayout

    @BindView(R.id.last_note_bottom)
    lateinit var last_note_bottom: LinearLayout

    @BindView(R.id.lastnote_img)
    lateinit var lastnote_img: ImageView

    @BindView(R.id.addnote_img)
    lateinit var addnote_img: ImageView

    @BindView(R.id.his_img)
    lateinit var his_img: ImageView

    @BindView(R.id.rem_img)
    lateinit var rem_img: ImageView

    @BindView(R.id.lasnote_txtbottom)
    lateinit var lasnote_txtbottom: TextView

    @BindView(R.id.addnote_txtbottom)
    lateinit var addnote_txtbottom: TextView

    @BindView(R.id.his_txtbottom)
    lateinit var his_txtbottom: TextView

    @BindView(R.id.rem_txtbottom)
    lateinit var rem_txtbottom: TextView

    @BindView(R.id.alarmtiming_txt)
    lateinit var alarmtiming_txt: TextView

    @BindView(R.id.alarm_cancel_txt)
    lateinit var alarm_cancel_txt: TextView

    @BindView(R.id.btnSubmit)
    lateinit var btnSubmit: AppCompatButton

    @BindView(R.id.rem_alarmtiming_txt)
    lateinit var rem_alarmtiming_txt: TextView

    @BindView(R.id.rem_alarm_cancel_txt)
    lateinit var rem_alarm_cancel_txt: TextView

    @BindView(R.id.ivEdit)
    lateinit var ivEdit: ImageView

    @BindView(R.id.btn_reminderSubmit)
    lateinit var btn_reminderSubmit: AppCompatButton

    @BindView(R.id.whatsapp_cardview)
    lateinit var whatsapp_cardview: CardView

    private lateinit var mBottomSheetBehaviour: BottomSheetBehavior<*>


    @BindView(R.id.et_remind_time)
    lateinit var et_remind_time: TextView

    private var strOrganisation: String? = null
    private var strUserDesignation: String? = null
    private var strUserMobileNo: String? = null
    private var strEmail: String? = null
    private var strStreet: String? = null
    private var strCity: String? = null
    private var strState: String? = null
    private var strZipCode: String? = null
    private var strCountry: String? = null
    private var strUserFirstName: String? = null
    private var strUserLastName: String? = null
    /**
     * Each action that reads index 0 throws IndexOutOfBoundsException if this list is empty when
     * the user taps.
     */
    private var contactDetails: MutableList<ContactDetails> = ArrayList()
    private var strRemDateTime: String? = ""

    /**
     * Hold the date the picker opens on. They are refreshed from the current time each time
     * et_remind_time is tapped.
     */
    private var year: Int = 0
    private var month: Int = 0
    private var day: Int = 0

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
    /**
     * Single ButterKnife handler for every id listed above. Each tab branch gives its own icon and
     * label the hint colour and the other three the bottom colour. It makes exactly one of the
     * four panels visible.
     */
    fun onClick(v: View) {
        when (v.id) {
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


                // Opening the last-note tab also refreshes the reminder data, because the
                // last-note panel shows the reminder time text too.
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

                // The behaviour is re-read for the panel just made visible, so the peek height
                // below applies to that panel and not to one shown earlier.
                mBottomSheetBehaviour = BottomSheetBehavior.from(linear_add_note)

                // Peek height equals the theme's action bar height in pixels, e.g. 56dp at density
                // 3.0 gives 168px. If the attribute does not resolve, the earlier peek height is
                // kept.
                if (theme.resolveAttribute(R.attr.actionBarSize, tv, true)) {
                    val actionBarHeight = TypedValue.complexToDimensionPixelSize(
                        tv.data,
                        resources.displayMetrics
                    )
                    mBottomSheetBehaviour.setPeekHeight(actionBarHeight)
                }

                // Expands the sheet once, 200 ms after the tab switch. onTick does nothing, so
                // only the delay matters. Changing the first argument changes how long the user
                // sees the collapsed sheet.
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
                onVoiceCall(contactDetails[0])
            }
            R.id.sms_cardview -> {
                sendOverSMS(contactDetails[0])
            }
            R.id.whatsapp_call_cardview -> {

                // Below API 23 this stays false, so older devices always go to the store page even
                // when WhatsApp is present.
                var isWhatsappInstalled = false
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    isWhatsappInstalled = whatsappInstalledOrNot("com.whatsapp")
                }

                if (isWhatsappInstalled) {
                    if (strContactFrom.contentEquals("App")) {
                        val strMob = contactDetails[0].getCountry_code() + contactDetails[0].getMobileNo()
                        onVoiceCallWhatsapp(strMob)
                    }else{
                        onVoiceCallWhatsapp(contactDetails[0].getMobileNo())
                    }
                  } else {
                    // The market: scheme opens the WhatsApp listing in the installed store app.
                    // The toast is shown before leaving the screen.
                    val uri = Uri.parse("market://details?id=com.whatsapp")
                    val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                    Toast.makeText(this, "WhatsApp not Installed", Toast.LENGTH_SHORT).show()
                    startActivity(goToMarket)
                }

            }
            R.id.whatsapp_cardview -> {
                var str = ""
                try {
                    // Below API 23 tapping the WhatsApp card does nothing.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!TextUtils.isEmpty(str)) {

                            if (strContactFrom.contentEquals("App")) {
                                val country_code = contactDetails[0].getCountry_code().trim()
                                // Country code and number are trimmed before joining, so stray
                                // spaces do not end up inside the number passed on.
                                val number = country_code + contactDetails[0].getMobileNo().trim()
                                sendOverWhatsapp(number, str)
                            } else {
                                sendOverWhatsapp(contactDetails[0].getMobileNo().trim(), str)
                            }
                        } else {
                            if (strContactFrom.contentEquals("App")) {
                                val country_code = contactDetails[0].getCountry_code().trim()

                                val number = country_code + contactDetails[0].getMobileNo().trim()

                                sendOverWhatsapp(number, str)

                            } else {
                                sendOverWhatsapp(contactDetails[0].getMobileNo().trim(), str)
                            }


                        }
                    }

                } catch (ex: UnsupportedEncodingException) {
                    ex.printStackTrace()
                }


            }
            R.id.share_my_card_cardview -> {

                // Runs before the address is built, because strAddress and the popup arguments
                // read the strUser*, strStreet, strCity and similar fields.
                getUserQRCodeInfo()

                // Kotlin string concatenation writes a null field as the text "null". For example,
                // a null strCity gives "Street null State ...".
                val strAddress =
                    strStreet + " " + strCity + " " + strState + " " + strZipCode + " " + strCountry

                // The share popup opens only when the contact has a mobile number and the device
                // is on API 23 or higher. Otherwise the tap has no visible effect apart from
                // getUserQRCodeInfo.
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


                // After saving, the screen returns to the last-note tab and reloads the last note
                // and reminder.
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


                val lastNoteAsync = LastNoteAsync()
                lastNoteAsync.execute()

                val listAsync = ReminderAsync()
                listAsync.execute()

            }
            R.id.btn_reminderSubmit -> {

                // A reminder is added only after a date and time have been picked. The progress
                // dialog is dismissed as soon as addNewEvent returns. Whether or not a reminder
                // was added, the screen then returns to the last-note tab.
                if (strRemDateTime != null && !TextUtils.isEmpty(strRemDateTime)) {
                    val dialog: ProgressDialog

                    dialog = ProgressDialog(this)
                    dialog!!.setCancelable(false)
                    dialog.setCanceledOnTouchOutside(false)
                    dialog.setMessage("Processing...")
                    dialog.show()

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

                // The picker opens on today's date. Calendar.MONTH is zero-based, which is what
                // DatePickerDialog expects.
                val c = Calendar.getInstance()
                year = c.get(Calendar.YEAR)
                month = c.get(Calendar.MONTH)
                day = c.get(Calendar.DAY_OF_MONTH)

                val datePickerDialog = DatePickerDialog(this, this, year, month, day)
                // minDate set to the current instant makes past dates unselectable.
                datePickerDialog.datePicker.minDate = Date().time
                datePickerDialog.show()

            }
            // Unlike reminder_bottom, this branch reloads the reminder before showing the reminder
            // panel.
            R.id.alarmtiming_txt -> {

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

                // setCancelable(false) means back or an outside touch does not close the prompt.
                // The user must answer Yes or No, and only Yes sends the cancellation.
                val builder = AlertDialog.Builder(this)
                builder.setMessage("Do you want to Cancel Reminder.Are you sure ?")
                    .setCancelable(false)
                    .setPositiveButton("Yes") { dialog, id ->

                        sendCancelReminder()

                        dialog.dismiss()
                    }
                    .setNegativeButton("No") { dialog, id ->
                        dialog.dismiss()
                    }

                val alert = builder.create()
                alert.show()

            }
            // Tapping the reminder time inside the panel only reloads it. Tab colours and
            // visibility stay as they are.
            R.id.rem_alarmtiming_txt -> {

                val listAsync = ReminderAsync()
                listAsync.execute()

            }
            R.id.rem_alarm_cancel_txt -> {

                val builder = AlertDialog.Builder(this)
                builder.setMessage("Do you want to Cancel Reminder.Are you sure ?")
                    .setCancelable(false)
                    .setPositiveButton("Yes") { dialog, id ->

                        sendCancelReminder()

                        dialog.dismiss()
                    }
                    .setNegativeButton("No") { dialog, id ->
                        dialog.dismiss()
                    }

                val alert = builder.create()
                alert.show()

            }
            R.id.ivEdit -> {

                val intent = Intent(this, EditContactActivity::class.java)
                // The whole ContactDetails object goes in as an extra, which requires it to be
                // Parcelable or Serializable. ContactFrom is passed as well, so the editor can
                // tell "App" contacts apart.
                intent.putExtra("ContactData", contactDetails[0])
                intent.putExtra("ContactFrom", strContactFrom)
                startActivity(intent)

            }
        }
    }

    /**
     * Loads the last reminder for the pair of this user and this contact, then fills the reminder
     * views through getData. The URL is base + own mobile number + "/" + contact number. For an
     * "App" contact the contact number is country code + number, e.g. "91" + "9123456789" gives
     * ".../<own number>/919123456789".
     */
    private inner class ReminderAsync : AsyncTask<Void, Void, Void>() {

        var dialog: ProgressDialog? = null
        var strData = ""

        protected override fun onPreExecute() {
            dialog = ProgressDialog(this@ContactDetailPage)
            dialog!!.setCancelable(false)
            dialog!!.setCanceledOnTouchOutside(false)
            dialog!!.setMessage("Processing...")
            dialog!!.show()

        }

        protected override fun doInBackground(vararg unused: Void): Void? {

            try {
                var strURL = ApiUrl.GetLastReminderForUserURl + SessionManager.getMob_no(applicationContext)
                if (strContactFrom.contentEquals("App")) {
                    val otherMobileNo = contactDetails[0].getCountry_code() + contactDetails[0].getMobileNo()
                    strURL = strURL + "/" + otherMobileNo
                } else {
                    strURL = strURL + "/" + contactDetails[0].getMobileNo()
                }


                HUtils.appLog("strUrl", strURL)

                val client = OkHttpClient().newBuilder()
                    .build()
                val request = Request.Builder()
                    .url(strURL)
                    .method("GET", null)
                    .build()
                val response = client.newCall(request).execute()

                // If the call or the body read fails, strData stays "". getData then fails to
                // parse "" as a JSONArray, the JSONException is caught there, and the reminder
                // views keep their earlier text.
                strData = response.body!!.string()

            } catch (ex: IOException) {
                ex.printStackTrace()

            } catch (ex: Exception) {
                ex.printStackTrace()
            }

            // doInBackground runs off the main thread, so view updates in getData are posted to
            // the UI thread.
            runOnUiThread {
                getData(strData);
            }
             return null
        }

        protected override fun onPostExecute(aVoid: Void?) {

        }

    }

    /**
     * Only the first element of the array is used. When its mobile_no does not match the shown
     * contact, the method returns early and no view is changed.
     */
    private fun getData(result: String) {
         var jsonArray: JSONArray?

        try {

            jsonArray = JSONArray(result)
            HUtils.appLog("strData ReminderList", jsonArray.toString())
            if (jsonArray!!.length() > 0) {
                val json = jsonArray.getJSONObject(0)

               if (strContactFrom.contentEquals("App")) {
                    val mobileNo = contactDetails[0].getCountry_code() + contactDetails[0].getMobileNo()
                    strMobileNo = json.optString("mobile_no").toString()
                   // For "App" contacts the comparison uses country code + number, so the server
                   // value must carry the same prefix to match.
                   if (!strMobileNo.equals(mobileNo)) {
                        return
                    }
                } else {
                    val mobileNo = contactDetails[0].getMobileNo()
                    strMobileNo = json.optString("mobile_no").toString()
                   if (!strMobileNo.equals(mobileNo)) {
                        return
                    } else if (strMobileNo!!.contentEquals("")) {

                        HUtils.showSnackbarErro(
                            btnSubmit,
                            EnumUtils.NO_REMAINDER.message.toString()
                        )

                        return
                    }
                }
                var isactive = ""
                // A missing is_active is treated as "0", which hides the reminder panel.
                isactive = if (json.has("is_active")) {
                    json.optString("is_active", "0").toString()

                } else {
                    "0"

                }
                if (isactive.contentEquals("1")) {
                    linear_reminder.visibility = View.VISIBLE
                } else {
                    linear_reminder.visibility = View.GONE
                }

                val remdate: String

                val result = json.optString("remind_date_time").toString()

                if (result != null && !TextUtils.isEmpty(result)) {
                    HUtils.appLog("remdate", result.replace("T", " ").substring(0, 16))

                    // The "T" separator is replaced and the value is cut to 16 characters, so a
                    // value shaped like yyyy-MM-ddTHH:mm:ss is shown as yyyy-MM-dd HH:mm. Shorter
                    // values show "no date available".
                    if (result.replace("T", " ").toString().length >= 16) {
                        remdate = result.replace("T", " ").substring(0, 16)

                    } else {
                        remdate = "no date available"

                    }
                } else {
                    remdate = "no date available"
                }

                // The contact's TAG_LastReminder flag decides whether the fetched time is shown or
                // the default "remind me" text.
                if (contactDetails[0].TAG_LastReminder == 1) {
                    alarmtiming_txt.text = "Reminder at - " + remdate
                    rem_alarmtiming_txt.text = "Reminder at - " + remdate
                } else {
                    alarmtiming_txt.setText(R.string.txt_remind_me)
                    rem_alarmtiming_txt.setText(R.string.txt_remind_me)
                }
                et_remind_time.setText(remdate)

            } else {

                if (contactDetails[0].TAG_LastReminder == 1) {
                    alarmtiming_txt.text = "No Reminder Added"
                    rem_alarmtiming_txt.text = "No Reminder Added"
                } else {
                    alarmtiming_txt.setText(R.string.txt_remind_me)
                    rem_alarmtiming_txt.setText(R.string.txt_remind_me)
                }
                // An empty array means there is no reminder, so the panel is hidden.
                linear_reminder.visibility = View.GONE
            }


        } catch (ex: JSONException) {
            ex.printStackTrace()
        }
    }

}
