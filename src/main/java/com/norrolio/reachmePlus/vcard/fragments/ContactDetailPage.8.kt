package com.norrolio.reachmePlus.vcard.fragments

import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.app.TimePickerDialog
import android.os.AsyncTask
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import butterknife.BindView
import com.norrolio.reachmePlus.vcard.R
import com.norrolio.reachmePlus.vcard.Utility.MyUtils
import com.norrolio.reachmePlus.vcard.database.DatabasehelperNote
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashMap

class ContactDetailPage : AppCompatActivity(),
    DatePickerDialog.OnDateSetListener,
    TimePickerDialog.OnTimeSetListener {
 lateinit var mydb: DatabasehelperNote
    var map: HashMap<Any, Any>? = null
    @BindView(R.id.alarm_cancel_txt)
    lateinit var alarm_cancel_txt:TextView
    @BindView(R.id.alarmtiming_txt)
    lateinit var alarmtiming_txt: TextView

    @BindView(R.id.rem_alarm_cancel_txt)
    lateinit var rem_alarm_cancel_txt :TextView
    @BindView(R.id.rem_alarmtiming_txt)
    lateinit var rem_alarmtiming_txt :TextView

    @BindView(R.id.et_notes)
    lateinit var et_notes:EditText
    @BindView(R.id.et_remind_Comments)
    lateinit var et_remind_Comments: EditText
    @BindView(R.id.et_remind_time)
    lateinit var et_remind_time: TextView

    // Loads the latest reminder of the contact and shows it in the reminder views.
    private inner class ReminderAsync : AsyncTask<Void,Void,Void>(){
        /**
         * The dialog cannot be cancelled by back or an outside touch, so it stays up until
         * onPostExecute dismisses it.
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
                // Cleared first so that index 0 always holds this run's result, never a reminder
                // from an earlier run.
                remdataList.clear()
                // Quotes are doubled so the value can't break the SQL literal.
                val vchMob = contactDetails[0].mobileNo.toString().replace("'", "''")
                // Only the newest reminder of this mobile number is read, so the list holds at
                // most one row from the query.
                val cursor=mydb.querydata("Select ID ,RemDate ,RemTime ,RemDateTime,RemComments ,ContactId ,vchMobileNo,EventId  from tblReminder where vchMobileNo='"+vchMob+"' order by ID desc LIMIT 1")
                val i:Int=cursor.getCount()
                // With no rows, a placeholder is added whose RemComments is the exact text that
                // onPostExecute checks to hide the reminder views.
                if(i==0)
                {
                    map= HashMap()
                    map!!.put("RemComments","No Data Available")
                    map!!.put("RemDate","")
                    map!!.put("RemTime","")
                    map!!.put("EventId","")
                    map!!.put("RemDateTime","")
                    remdataList.add(map!!)
                }
                cursor.moveToFirst()
                // On an empty cursor moveToFirst returns false, so the loop is skipped and the
                // placeholder stays the only entry.
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        // A fresh map for each row keeps list entries from sharing one instance
                        // through the reused field.
                        map= HashMap()
                        map!!.put("RemComments",cursor!!.getString(cursor!!.getColumnIndex("RemComments")))
                        map!!.put("RemDate",cursor!!.getString(cursor!!.getColumnIndex("RemDate")))
                        map!!.put("RemTime",cursor!!.getString(cursor.getColumnIndex("RemTime")))
                        map!!.put("EventId",cursor!!.getString(cursor.getColumnIndex("EventId")))
                        map!!.put("RemDateTime",cursor!!.getString(cursor.getColumnIndex("RemDateTime")))
                        remdataList.add(map!!)
                    } while (cursor!!.moveToNext())
                }

            }catch (e:Exception){
                // A failed query also adds the placeholder, so the screen falls back to the hidden
                // state.
                map= HashMap()
                map!!.put("RemComments","No Data Available")
                map!!.put("RemDate","")
                map!!.put("RemTime","")
                map!!.put("EventId","")
                map!!.put("RemDateTime","")
                remdataList.add(map!!)
                e.printStackTrace()
            }

            return null
        }

        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            try
            {
                if (remdataList.size > 0)
                {
                    // This string must match the placeholder text in doInBackground, or an empty
                    // result would be shown as a real reminder.
                    if (remdataList.get(0).get("RemComments").toString() .contentEquals("No Data Available"))
                    {
                        alarmtiming_txt.setVisibility(View.GONE);
                        alarm_cancel_txt.setVisibility(View.GONE);
                        rem_alarmtiming_txt.setVisibility(View.GONE);
                        rem_alarm_cancel_txt.setVisibility(View.GONE);
                        // For the placeholder this sets the event id to an empty string.
                        setStrRemEventId(remdataList.get(0).get("EventId").toString())
                        et_remind_time.setText("")
                        et_remind_Comments.setText("")
                        setStrRemDateTimeHandler("")
                    }
                    else
                    {
                        try
                        {
                            et_remind_time.setText(remdataList.get(0).get("RemDateTime").toString())
                            et_remind_Comments.setText(remdataList.get(0).get("RemComments").toString())
                            // The handler receives date and time joined by one space.
                            setStrRemDateTimeHandler(remdataList.get(0).get("RemDate").toString() + " " + remdataList.get(0).get("RemTime"))
                        }
                        catch (ex: Exception)
                        {
                            setStrRemDateTimeHandler("")
                        }

                        // A separate try, so a date that fails to convert keeps the fields set
                        // above; the views are already visible by then and keep their previous
                        // text.
                        try
                        {
                            setStrRemEventId(remdataList.get(0).get("EventId").toString())
                            rem_alarmtiming_txt.setVisibility(View.VISIBLE);
                            rem_alarm_cancel_txt.setVisibility(View.VISIBLE);
                            alarmtiming_txt.setVisibility(View.VISIBLE);
                            alarm_cancel_txt.setVisibility(View.VISIBLE);
                            // RemDate is read as "MM - dd - yyyy" with spaces around the dashes
                            // and shown as a short weekday, day and month.
                            alarmtiming_txt.setText(MyUtils
                                .convertDateFormat("MM - dd - yyyy", "EEE,dd MMM",
                                    remdataList.get(0).get("RemDate").toString())
                            );
                            rem_alarmtiming_txt.setText(
                                MyUtils
                                    .convertDateFormat("MM - dd - yyyy", "EEE,dd MMM",
                                        remdataList.get(0).get("RemDate").toString()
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
            // Dismissed outside the try so the dialog closes even when a view update throws.
            dialog.dismiss()

        }

    }

    // Saves the text of the notes field as a new note of the contact.
    private inner class InsertNoteAsync : AsyncTask<Void,Void,Void>(){
        /**
         * Same non-cancellable dialog as the reminder load, held until onPostExecute.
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
            try
            {
                val current = Calendar.getInstance().getTime()

                println("Current time => $current")
                // 12-hour clock with an AM/PM marker, so 14:05 is stored as "02:05 PM" after the
                // date.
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
                Toast.makeText(this@ContactDetailPage, "New note added successfully", Toast.LENGTH_SHORT)
                    .show()
                et_notes.setText("")
            }
            catch (ex: Exception)
            {

            }
            // Dismissed after the try so a failure in the toast or field reset still closes the
            // dialog.
            dialog.dismiss()
        }
    }

}
