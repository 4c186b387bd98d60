/*
 * Shows the reminders stored for one calendar day, starting with today and reloading whenever the
 * user picks another date. onCreate creates the note and reminder tables if they are missing, then
 * sets strSelectedDate and starts a ReminderAsync. That task reads tblReminder rows whose RemDate
 * equals strSelectedDate, keeps only reminders that are still in the future, and hands the rows to
 * onPostExecute. onPostExecute then shows either the list with a date heading or the no-data text.
 */
package com.norrolio.reachmePlus.vcard.Activities

import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.CalendarView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norrolio.reachmePlus.vcard.Adapter.RemainderListAdapter
import com.norrolio.reachmePlus.vcard.R
import com.norrolio.reachmePlus.vcard.Utility.MyUtils
import com.norrolio.reachmePlus.vcard.database.DatabasehelperNote
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class RemainderListActivity : AppCompatActivity() {
    //Adapter
    var remainderListAdapter: RemainderListAdapter? = null

    //RecyclerView
    var today_recycler: RecyclerView? = null

    //TextView
    var nodata_tv: TextView? = null
    /**
     * Built as month, day and year joined by " - " with no zero padding. Each ReminderAsync reads
     * it in the background to build its query.
     */
    var strSelectedDate = ""
    var back_relative: RelativeLayout? = null

    //LinearLayoutManager
    var mLayoutManager: LinearLayoutManager? = null

    //DataBase
    var mydb: DatabasehelperNote? = null

    //ArrayList
    var RemdataList: ArrayList<HashMap<Any, Any>>? = null

    //HashMap
    var map: HashMap<Any, Any>? = null

    //TextView
    var heading: TextView? = null
    /**
     * The tables must exist before the first ReminderAsync runs, because the task queries
     * tblReminder straight away.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.remainder_activity)
        calendarView = findViewById(R.id.calendarView)

        back_relative = findViewById(R.id.back_relative)
        today_recycler = findViewById(R.id.today_recycler)
        nodata_tv = findViewById(R.id.nodata_tv)
        heading = findViewById(R.id.heading)
        nodata_tv!!.setVisibility(View.GONE)


        mLayoutManager = LinearLayoutManager(this)
        today_recycler!!.setLayoutManager(mLayoutManager)


        RemdataList = ArrayList()
        // Opens the helper on the NotesDb database at version 1. The same helper is read later by
        // every ReminderAsync.
        mydb = DatabasehelperNote(applicationContext, "NotesDb", null, 1);

        mydb!!.query("Create table if not exists tblNotes(ID INTEGER PRIMARY KEY AUTOINCREMENT,NoteDate varchar,NoteComments varchar,ContactId varchar,vchMobileNo varchar)")

        mydb!!.query("Create table if not exists tblReminder(ID INTEGER PRIMARY KEY AUTOINCREMENT,RemDateTime varchar,RemDate varchar,RemTime varchar,RemComments varchar,ContactId varchar,vchMobileNo varchar,EventId varchar,FullName varchar)")


        // CalendarView months are zero-based, hence the +1. For example, month index 2 and day 5
        // give "3 - 5 - " followed by the year, and a fresh task is started on each change.
        calendarView!!.setOnDateChangeListener { view, year, month, dayOfMonth ->
            strSelectedDate = """${month + 1} - $dayOfMonth - $year"""
            val date = "Selected date Day: " + dayOfMonth + " Month : " + (month + 1) + " Year " + year
            ReminderAsync().execute()
        }

        var c = Calendar.getInstance()
        val today = c[Calendar.DAY_OF_MONTH]
        val present_month = c[Calendar.MONTH]
        val present_year = c[Calendar.YEAR]
        val present_date = "$today/${present_month + 1}/$present_year"
        // Uses the same format as the date listener, so the first load matches the same RemDate
        // text as later picks.
        strSelectedDate = "${present_month + 1} - $today - $present_year"
        ReminderAsync().execute()


        back_relative!!.setOnClickListener{
            finish()
        }


    }

    /**
     * Collects rows in its own list, and only onPostExecute on the main thread replaces
     * RemdataList and touches views.
     */
    private inner class ReminderAsync : AsyncTask<Void?, Void?, Void?>() {
        private val rows: ArrayList<HashMap<Any, Any>> = ArrayList()

        override fun onPreExecute() {
            super.onPreExecute()
        }

        override fun doInBackground(vararg params: Void?): Void? {
            try {
                // Rows are gathered in this task's own list and handed to the activity in onPostExecute.
                rows.clear()
                // RemDate is compared as text, so only rows whose stored RemDate is exactly the
                // strSelectedDate string are returned.
                val cursor = mydb!!.querydata("Select ID, RemDate, RemTime, RemDateTime, RemComments, ContactId, vchMobileNo, EventId, FullName, vchMobileNo from tblReminder where RemDate = '$strSelectedDate' ")
                try {
                val cnt = cursor.count
                if (cnt == 0) {
                    // Placeholder row that tells onPostExecute there is nothing to show
                    map = HashMap()
                    map!!["RemComments"] = "No Data Available"
                    map!!["RemDate"] = ""
                    map!!["RemTime"] = ""
                    map!!["EventId"] = ""
                    map!!["RemDateTime"] = ""
                    map!!["FullName"] = ""
                    map!!["vchMobileNo"] = ""
                    rows.add(map!!)
                }
                // On an empty cursor moveToFirst returns false, so the loop below is skipped and
                // the placeholder stays the only row.
                cursor.moveToFirst()
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        map = HashMap()
                        map!!["RemComments"] = cursor.getString(cursor.getColumnIndex("RemComments"))
                        map!!["RemDate"] = cursor.getString(cursor.getColumnIndex("RemDate"))
                        map!!["RemTime"] = cursor.getString(cursor.getColumnIndex("RemTime"))
                        map!!["EventId"] = cursor.getString(cursor.getColumnIndex("EventId"))
                        map!!["RemDateTime"] = cursor.getString(cursor.getColumnIndex("RemDateTime"))
                        map!!["FullName"] = cursor.getString(cursor.getColumnIndex("FullName"))
                        map!!["vchMobileNo"] = cursor.getString(cursor.getColumnIndex("vchMobileNo"))

                        // Only reminders that are still in the future are listed
                        var strRemDateTimeHandler = cursor.getString(cursor.getColumnIndex("RemDate")) + " " + cursor.getString(cursor.getColumnIndex("RemTime"))
                        // A row that matches the date but whose time has passed is dropped. If
                        // every row is dropped, rows ends up empty rather than holding the
                        // placeholder.
                        if(isDAteTimeGreater(strRemDateTimeHandler)){
                            rows.add(map!!)

                        }
                    } while (cursor.moveToNext())
                }
                } finally {
                    cursor.close()
                }

            } catch (e: Exception) {

                // Any failure while querying or reading adds the placeholder row, so the screen
                // shows the no-data text instead of a stale list.
                map = HashMap()
                map!!["RemComments"] = "No Data Available"
                map!!["RemDate"] = ""
                map!!["RemTime"] = ""
                map!!["EventId"] = ""
                map!!["RemDateTime"] = ""
                map!!["FullName"] = ""
                map!!["vchMobileNo"] = ""
                rows.add(map!!)

                e.printStackTrace()
            }
            return null
        }

        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            RemdataList = rows
            try {
                if (RemdataList!!.size > 0) {
                    // The placeholder is recognised only by the text of the first row's
                    // RemComments.
                    if (RemdataList!![0]["RemComments"].toString().contentEquals("No Data Available")) {
                        today_recycler!!.setVisibility(View.GONE)
                        heading!!.setVisibility(View.GONE)
                        nodata_tv!!.setVisibility(View.VISIBLE)

                    } else {
                        try {
                            // Every listed row has the same RemDate because the query filtered on
                            // it, so the first row's date is enough for the heading. It is
                            // converted from "MM - dd - yyyy" to a form like weekday, day, month
                            // name and year.
                            heading!!.setText(MyUtils.convertDateFormat("MM - dd - yyyy", "EEE,dd MMM yyyy", RemdataList!![0]["RemDate"].toString()))
                            today_recycler!!.setVisibility(View.VISIBLE)
                            nodata_tv!!.setVisibility(View.GONE)
                            heading!!.setVisibility(View.VISIBLE)
                            remainderListAdapter = RemainderListAdapter(this@RemainderListActivity, RemdataList!!)
                            today_recycler!!.setAdapter(remainderListAdapter)
                            today_recycler!!.setHasFixedSize(true)
                            today_recycler!!.setNestedScrollingEnabled(false);
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } else {
                    // Reached when rows exist for the date but all were already past, so nothing
                    // was kept.
                    nodata_tv!!.setVisibility(View.VISIBLE)
                    heading!!.setVisibility(View.GONE)
                    today_recycler!!.setVisibility(View.GONE)
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }




    }

    /**
     * Formats the current time with the same pattern and parses it back, so both sides are cut to
     * the minute before comparing. The check is strictly greater. If the current time is 10:30:45,
     * a RemTime of "10:30" gives equal and returns false, while "10:31" returns true. A string
     * that cannot be parsed falls through to return true, so such rows are still listed.
     */
    fun isDAteTimeGreater(datetime: String?): Boolean {
        val sdf = SimpleDateFormat("MM - dd - yyyy HH:mm")
        val currentTimeString = sdf.format(Date());
        try {
            val currentTime: Date = sdf.parse(currentTimeString)
            val pickedTime: Date = sdf.parse(datetime)
            if (pickedTime.compareTo(currentTime) > 0) {
                return true
            } else {
                return false
            }
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return true
    }


    /**
     * Assigned in onCreate from the layout before the date listener is attached.
     */
    var calendarView: CalendarView? = null
    var calendar: Calendar? = null
}
