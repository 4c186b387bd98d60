package com.norrolio.reachmePlus.vcard.fragments

import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.app.TimePickerDialog
import android.content.ContentUris
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Handler
import android.provider.CalendarContract
import android.provider.ContactsContract
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import butterknife.BindView
import com.norrolio.reachmePlus.vcard.R
import com.norrolio.reachmePlus.vcard.Model.CheckwaRequest
import com.norrolio.reachmePlus.vcard.Model.CheckwaResponse
import com.norrolio.reachmePlus.vcard.Model.ContactDetails
import com.norrolio.reachmePlus.vcard.Utility.MyUtils
import com.norrolio.reachmePlus.vcard.network.ApiClient
import com.norrolio.reachmePlus.vcard.network.ApiInterface
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ContactDetailPage : AppCompatActivity(),
    DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {

    @BindView(R.id.last_note_comment)
    lateinit var last_note_comment: TextView
    @BindView(R.id.datetv_lastnote)
    lateinit var datetv_lastnote: TextView
    var contactDetails: List<ContactDetails> = ArrayList()
    private var handler: Handler? = null
    var map: HashMap<Any, Any>? = null
    var dataList: ArrayList<HashMap<Any, Any>>? = null


    fun deleteEvent(eventiD:String)
    {
        val HistoryLoading = ProgressDialog(this)
        HistoryLoading.setCancelable(false)
        HistoryLoading.setCanceledOnTouchOutside(false)
        HistoryLoading.setMessage("Processing...")
        HistoryLoading.show()
        // eventiD must be the event's numeric row id; other text throws NumberFormatException
        // here.
        val eventID =eventiD.toLong()
        val cr = contentResolver


        // Appending the id limits the delete to that one event; rows is 0 when it no longer
        // exists.
        val deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventID)
        val rows = cr.delete(deleteUri, null, null)
        Log.i("DEBUG_TAG", "Rows deleted: $rows")
        HistoryLoading.dismiss()

        // Runs whether or not a calendar row was deleted.
        val reminderDElAsync = ReminderDElAsync()
        reminderDElAsync.execute()

        Toast.makeText(this, "Reminder canceled", Toast.LENGTH_LONG).show()

    }

    // Returns true when the picked date and time lies after now
    fun isTimeGreater(date: String, time: String): Boolean {
        // Expects a date like dd-MM-yyyy and a 12-hour time with its AM/PM marker, for example
        // "03:30 PM".
        val sdf = SimpleDateFormat("dd-MM-yyyy hh:mm a")

        val currentDate = Date()

        // Formatting then reparsing truncates now to the minute, so a picked time in the current
        // minute is not after now.
        val currentTimeString = sdf.format(currentDate)
        try {
            val currentTIme: Date = sdf.parse(currentTimeString)
            val pickedTIme: Date = sdf.parse("$date $time")
            return pickedTIme.compareTo(currentTIme) > 0
        } catch (e: ParseException) {

            e.printStackTrace()
        }

        // Unparseable input is treated as later than now.
        return true
    }

    // Returns true when the given date and time is not after now
    fun isDAteTimeGreater(datetime: String?): Boolean {

        // Input must use spaced dashes and a 24-hour clock.
        val sdf = SimpleDateFormat("MM - dd - yyyy HH:mm")

        val currentDate = Date()

        // Formatting then reparsing drops seconds and milliseconds, so both sides compare by whole
        // minute: at 10:15:42, a picked 10:15 counts as equal to now.
        val currentTimeString = sdf.format(currentDate)
        try {
            val currentTIme: Date = sdf.parse(currentTimeString)
            val pickedTIme: Date = sdf.parse(datetime)
            // Reduces to picked <= now, so a time equal to the current minute also returns true.
            return !(pickedTIme.compareTo(currentTIme) >= 0 && pickedTIme.compareTo(currentTIme) != 0)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        // Unparseable input is treated as not after now.
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // A null token removes every pending callback and message, so nothing posted runs after
        // destroy.
        if (handler != null) handler!!.removeCallbacksAndMessages(null)
    }

    private inner class LastNoteAsync : AsyncTask<Void, Void, Void>() {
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
                // The query returns at most one row, the newest note by ID.
                val count = cursor.count
                // With no rows, a placeholder entry stands in; onPostExecute recognises it by its
                // exact text.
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

            } catch (e: Exception) {
                // Any failure produces the same placeholder, so the screen shows "No Data
                // Available".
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

                    // A saved note whose text is exactly the placeholder also hides the date line.
                    if (dataList!![0]["NoteComments"].toString().contentEquals("No Data Available")) {
                        datetv_lastnote!!.visibility = View.GONE

                    } else {
                        strMSg = dataList!![0]["NoteComments"].toString()

                        datetv_lastnote!!.visibility = View.VISIBLE
                        // NoteDate is read as dd-MM-yyyy and shown as dd MMM yyyy.
                        datetv_lastnote!!.text = MyUtils.convertDateFormat("dd-MM-yyyy", "dd MMM yyyy", dataList!![0]["NoteDate"].toString())
                        last_note_comment!!.text = dataList!![0]["NoteComments"].toString()
                    }

                } else {
                    last_note_comment!!.text = "No Data Available"
                    datetv_lastnote!!.visibility = View.GONE

                }
            } catch (e: Exception) {


            }
            // Runs after the try, so the dialog closes even if updating the views throws.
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
                    // Any successful response with a body counts as the number being on WhatsApp;
                    // the body's fields are not read.
                    if (response.isSuccessful && response.body() != null) {
                        onVoiceCallWhatsapp(strMobileNo)
                    } else {
                        Toast.makeText(this@ContactDetailPage, "The phone number $strMobileNo isn't on WhatsApp", Toast.LENGTH_SHORT).show()
                    }
                }

                // A network failure only closes the dialog; the user gets no message.
                override fun onFailure(call: Call<CheckwaResponse>, t: Throwable) {
                    progressDialog.dismiss()
                    t.printStackTrace()
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    fun onVoiceCallWhatsapp(strMobileNo: String) {

        try {
            var isWhatsappno = false
            val myMimeType = "vnd.android.cursor.item/vnd.com.whatsapp.voip.call"
            val name = contactDetails[0].name
            val resolver = contentResolver
            // Reads every column of every data row, ordered by display name.
            val cursor = resolver.query(ContactsContract.Data.CONTENT_URI,
                   null,
                    null,
                    null, ContactsContract.Data.DISPLAY_NAME)

            if (cursor != null) {
                while (cursor.moveToNext()) {

                    val id = cursor.getLong(cursor.getColumnIndex(ContactsContract.Data._ID))
                    val displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME))
                    val mimetype = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE))
                    // Matches by display name, not by number; every matching row starts its own
                    // call intent.
                    if (displayName == name && mimetype == myMimeType) {
                        isWhatsappno=true
                        try {

                            // Points at the single Data row that carries the WhatsApp call MIME
                            // type.
                            val data= "content://com.android.contacts/data/"+id
                            val sendIntent  =  Intent()
                            sendIntent.setAction(Intent.ACTION_VIEW);
                            sendIntent.setDataAndType(Uri.parse(data), myMimeType)
                            // Restricts the intent to WhatsApp; if no activity handles it, the
                            // exception is swallowed below.
                            sendIntent.setPackage("com.whatsapp");
                            startActivity(sendIntent)


                        } catch (e: Exception) {
                        }

                    }

                }

            }

            // Shown only when no row matched, not when a launch failed.
            if (!isWhatsappno) {
                Toast.makeText(applicationContext, "The phone number $strMobileNo isn't on WhatsApp", Toast.LENGTH_SHORT).show()
            }

        } catch (e: Exception) {
        }

    }


}
