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
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import com.norrolio.reachmePlus.vcard.Adapter.NotesHistoryAdapter
import com.norrolio.reachmePlus.vcard.Model.ContactDetails
import com.norrolio.reachmePlus.vcard.R
import com.norrolio.reachmePlus.vcard.database.DatabasehelperNote

class ContactDetailPage : AppCompatActivity(), DatePickerDialog.OnDateSetListener,
    TimePickerDialog.OnTimeSetListener {
    // Loads the saved notes for the contact's mobile number into the history list.
    private inner class NotesHistoryAsync : AsyncTask<Void, Void, Void?>() {
        private val dialog = ProgressDialog(this@ContactDetailPage)
        override fun onPreExecute() {
            super.onPreExecute()
            // The dialog cannot be dismissed by the user and blocks input until onPostExecute
            // closes it.
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            dialog.setMessage("Processing...")
            dialog.show()
        }

        override fun doInBackground(vararg params: Void?): Void? {
            try {
                // The list is cleared first so running the task again does not duplicate rows.
                hisdtaList!!.clear()
                // Single quotes are doubled so the number stays inside the quoted SQL literal; for
                // example, 98'76 becomes 98''76. contactDetails must hold at least one entry.
                val vchMob = java.lang.String.valueOf(contactDetails[0].getMobileNo()).replace("'", "''")
                val res = mydb.querydata("Select ID ,NoteDate ,NoteComments ,ContactId ,vchMobileNo  from tblNotes where vchMobileNo='$vchMob' order by ID desc")
                val count = res.count
                // An empty result is shown as one "No Data Available" row, so the list has
                // something to display.
                if (count == 0) {
                    map = HashMap<Any, Any>()
                    map!!.put("NoteComments", "No Data Available")
                    map!!.put("NoteDate", "")
                    hisdtaList!!.add(map!!)
                }
                res.moveToFirst()
                if (res!=null && res.moveToFirst()) {
                    do {
                        // A fresh map is made for each row because the list keeps a reference to
                        // each one; reusing a single map would make every row show the last note.
                        map = HashMap<Any, Any>()
                        map!!.put("NoteComments", res.getString(res.getColumnIndex("NoteComments")))
                        map!!.put("NoteDate", res.getString(res.getColumnIndex("NoteDate")))
                        hisdtaList!!.add(map!!)
                    } while (res.moveToNext())
                }
            } catch (e: Exception) {
                // On any failure a placeholder row is appended after whatever rows were already
                // added.
                map = HashMap<Any, Any>()
                map!!.put("NoteComments", "No Data Available")
                map!!.put("NoteDate", "")
                hisdtaList!!.add(map!!)
                e.printStackTrace()
            }
            return null
        }

        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            try {
                if (hisdtaList!!.size > 0) {
                    mLayoutManagerForApp = LinearLayoutManager(this@ContactDetailPage)
                    recycler_history_note!!.setLayoutManager(mLayoutManagerForApp)
                    recycler_history_note!!.setItemAnimator(DefaultItemAnimator())
                    notesHistoryAdapter = NotesHistoryAdapter(this@ContactDetailPage, hisdtaList!!)
                    recycler_history_note!!.setHasFixedSize(true)
                    recycler_history_note!!.setNestedScrollingEnabled(false)
                    recycler_history_note!!.setAdapter(notesHistoryAdapter)
                } else {
                    recycler_history_note!!.setVisibility(View.GONE)
                }
            } catch (e: Exception) {
            }
            // Dismissing outside the try closes the dialog even if setting up the list throws.
            dialog.dismiss()
        }

    }

    /**
     * Inserts a reminder for the first contact in contactDetails, using the reminder fields and
     * the stored date, time and event id.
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
                // Every value gets its single quotes doubled, as in the other queries. RemDateTime
                // takes the text of the time field, not strRemDate or strRemTime.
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
                // Deletes every reminder with this mobile number, not just the latest.
                mydb.query("delete from tblReminder where vchMobileNo='" + java.lang.String.valueOf(contactDetails[0].getMobileNo()).replace("'", "''") + "'")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            try {
                alarmtiming_txt!!.setVisibility(View.GONE)
                alarm_cancel_txt!!.setVisibility(View.GONE)
                rem_alarmtiming_txt!!.setVisibility(View.GONE)
                rem_alarm_cancel_txt!!.setVisibility(View.GONE)
                // The reminder list reloads only after the alarm views are hidden.
                ReminderAsync().execute()
            } catch (e: Exception) {
            }
            dialog.dismiss()
        }

    }

    @BindView(R.id.et_notes)
    var et_notes: EditText? = null
    lateinit var mydb: DatabasehelperNote

    @BindView(R.id.recycler_history_note)
    var recycler_history_note: RecyclerView? = null
    @BindView(R.id.alarmtiming_txt)
    var alarmtiming_txt: TextView? = null

    @BindView(R.id.alarm_cancel_txt)
    var alarm_cancel_txt: TextView? = null

    @BindView(R.id.rem_alarmtiming_txt)
    var rem_alarmtiming_txt: TextView? = null

    @BindView(R.id.rem_alarm_cancel_txt)
    var rem_alarm_cancel_txt: TextView? = null

    @BindView(R.id.et_remind_time)
    var et_remind_time: TextView? = null
    @BindView(R.id.et_remind_Comments)
    var et_remind_Comments: EditText? = null
    /**
     * Shared scratch reference for the row being built in NotesHistoryAsync.
     */
    var map: HashMap<Any, Any>? = null
    var strRemDate: String = ""
    var strRemTime: String = ""
    var strRemEventId: String = ""
}
