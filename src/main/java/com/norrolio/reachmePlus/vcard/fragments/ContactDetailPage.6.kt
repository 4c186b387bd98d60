package com.norrolio.reachmePlus.vcard.fragments

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.app.TimePickerDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.text.format.DateFormat
import android.util.Log
import android.view.LayoutInflater
import android.widget.DatePicker
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.TimePicker
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import butterknife.BindView
import com.norrolio.reachmePlus.vcard.CalendarHelper
import com.norrolio.reachmePlus.vcard.Model.ContactDetails
import com.norrolio.reachmePlus.vcard.R
import com.norrolio.reachmePlus.vcard.Utility.Utils
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Calendar
import java.util.Date
import java.util.Hashtable

class ContactDetailPage : AppCompatActivity(), DatePickerDialog.OnDateSetListener,
    TimePickerDialog.OnTimeSetListener {
    var hour = 0
    var minute = 0
    internal var myYear = 0
    internal var myday = 0
    internal var myMonth = 0
    internal var myHour = 0
    internal var myMinute = 0
    var calendarIdTable: Hashtable<String, String>? = null
    var calendar_id: Int = 0

    @BindView(R.id.et_remind_time)
    lateinit var et_remind_time: TextView

     var strFullName: String? = null
     var strUserMobileNo: String? = null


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

            txtHeader.text = "Do you want to share your contact details with " + data.name

            linWhatsapp.setOnClickListener {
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
                    // A single-word name leaves userLastName empty.
                    try {
                        userLastName = name[1]
                    } catch (e: Exception) {
                    }
                }


                val linkUrl =
                    "http://contacts.example/contact?userFName=$FName&userLName=$LName&mobileNo=$mobileNo&email=$Email&Org=$Org&Addr=$addr&Desi=$Des"
                Utils.getLinkOld123(
                    linkUrl,
                    this@ContactDetailPage,
                    this@ContactDetailPage,
                    "ReachMePlus",
                    "Dear " + userFirstName + " " + userLastName + " - $strFullName($strUserMobileNo) has just added you as contact. We meet at Sample Expo.",
                    true,
                    data.mobileNo,
                    dialogDynamicLink,
                    strFullName!!
                )
                dialogDynamicLink.dismiss()
            }
            // Same as the WhatsApp handler except that false is passed instead of true.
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
                    "http://contacts.example/contact?userFName=$FName&userLName=$LName&mobileNo=$mobileNo&email=$Email&Org=$Org&Addr=$addr&Desi=$Des"
                Utils.getLinkOld123(
                    linkUrl,
                    this@ContactDetailPage,
                    this@ContactDetailPage,
                    "ReachMePlus",
                    "Dear " + userFirstName + " " + userLastName + " - $strFullName($strUserMobileNo) has just added you as contact. We meet at Sample Expo.",
                    false,
                    data.mobileNo,
                    dialogDynamicLink,
                    strFullName!!
                )
                dialogDynamicLink.dismiss()
            }
            ivCancel.setOnClickListener {
                dialogDynamicLink.dismiss()
            }

            // The click handlers read dialogDynamicLink only when tapped, so assigning it here,
            // after they are set, is enough for their dismiss calls.
            dialogDynamicLink = alert.create()

            // A transparent window background leaves only the inflated layout's own background
            // visible.
            dialogDynamicLink.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialogDynamicLink.show()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    internal var dayname = ""
    fun getCurrentDay(day: Int): String {
        // day must be 0 to 6 with Sunday at 0; any other value throws.
        val daysArray = arrayOf("Sun", "Mon", "Tue", "Wed", "Thur", "Fri", "Sat")
        val c = Calendar.getInstance()
        return daysArray[day]
    }

    override fun onDateSet(view: DatePicker, year: Int, month: Int, dayOfMonth: Int) {
        myYear = year
        myday = dayOfMonth
        myMonth = month
        // The time picker opens at the current hour and minute, not at any earlier choice.
        val c = Calendar.getInstance()
        hour = c.get(Calendar.HOUR_OF_DAY)
        minute = c.get(Calendar.MINUTE)

        // Month arrives 0-based from the picker, so it is shifted by one before parsing; day 5
        // with month index 2 becomes "5-3-" followed by the year, which "EEE" then turns into a
        // short weekday name for dayname.
        val inFormat = SimpleDateFormat("dd-MM-yyyy")
        var date: Date? = null
        try {
            date = inFormat.parse("$dayOfMonth-${month + 1}-$year")
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        val outFormat = SimpleDateFormat("EEE")
        dayname = outFormat.format(date)

        TimePickerDialog(
            this@ContactDetailPage,
            this@ContactDetailPage,
            hour,
            minute,
            DateFormat.is24HourFormat(this)
        ).show()

    }

    override fun onTimeSet(view: TimePicker, hourOfDay: Int, minute: Int) {

        var time24hr = ""
        var month_name = ""
        var finalmnth = 0
        var month_date: SimpleDateFormat
        myHour = hourOfDay
        myMinute = minute
        val cal = Calendar.getInstance()
        month_date = SimpleDateFormat("MMM")
        // The month name uses myMonth as is, since Calendar months are also 0-based.
        cal.set(Calendar.MONTH, myMonth)
        month_name = month_date.format(cal.time)
        try {

            // Parsing as "HH:mm" and reformatting as "hh:mm a" turns 13 and 5 into "01:05 PM";
            // single-digit minutes parse because SimpleDateFormat reads numbers leniently.
            val _24HourTime = "$myHour:$myMinute"
            val _24HourSDF = SimpleDateFormat("HH:mm")
            val _12HourSDF = SimpleDateFormat("hh:mm a")
            val _24HourDt = _24HourSDF.parse(_24HourTime)
            time24hr = _12HourSDF.format(_24HourDt)

        } catch (e: ParseException) {
            e.printStackTrace()
        }

        // isTimeGreater receives the 1-based month in day-month-year order, e.g. "5-3-" plus the
        // year.
        finalmnth = myMonth + 1
        if (isTimeGreater("$myday-$finalmnth-$myYear", time24hr)) {
            et_remind_time.text =
                "Year: $myYear\nMonth: $myMonth\nDay: $myday\nHour: $myHour\nMinute: $myMinute"
            et_remind_time.text = "$dayname, $myday $month_name $myYear, $time24hr"
            // These strings keep a 1-based month with spaces around the separators;
            // dateConversiontomilisec strips those spaces before parsing.
            strRemDateTime = "${myMonth + 1} - $myday - $myYear $myHour : $myMinute :00"
            strRemTime = "$myHour:$myMinute"
            strRemDate = "${myMonth + 1} - $myday - $myYear"
        } else {
            Toast.makeText(this, "Picked Date is Less than Current Date", Toast.LENGTH_SHORT)
                .show()
        }

    }


    var strRemDateTime = ""
    var strRemTime = ""
    var strRemDate = ""
    var strRemEventId = ""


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
        // Returns 0 when the text cannot be parsed.
        return timeInMilliseconds

    }

    private fun addNewEvent(givenDateString: String?) {
        val dialogprog = ProgressDialog(this@ContactDetailPage)
        dialogprog.setCancelable(false)
        dialogprog.setCanceledOnTouchOutside(false)
        dialogprog.setMessage("Processing...")
        dialogprog.show()

        // With no calendar table yet, the table is loaded and the spinner refreshed, but no event
        // is created in this call; the user has to trigger it again.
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

            // Start and end come from the same string, so the event has zero length.
            val msDateFrom = dateConversiontomilisec(givenDateString)
            val msDateTo = dateConversiontomilisec(givenDateString)

            val calendarString = calendarIdSpinner.selectedItem.toString()
            // The spinner's selected text is the key into calendarIdTable; a missing key throws
            // here.
            calendar_id = Integer.parseInt(calendarIdTable!![calendarString]!!)
            val strMsg =
                et_remind_Comments.text.toString()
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
            // The progress dialog is dismissed in both branches.
            dialogprog.dismiss()

        }

    }


}
