package com.norrolio.reachmePlus.vcard.Activities

import android.app.ProgressDialog
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Environment
import android.provider.ContactsContract
import android.text.TextUtils
import android.util.Log
import android.util.Patterns
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import butterknife.BindView
import com.norrolio.reachmePlus.vcard.R
import com.norrolio.reachmePlus.vcard.database.DatabaseHelper
import com.norrolio.reachmePlus.vcard.database.DatabasehelperNote
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.net.MalformedURLException
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class AddContactActivity : AppCompatActivity() {


    private var databaseHelper: DatabaseHelper? = null
    @BindView(R.id.edt_mobile)
    var edtMobile: EditText? = null


    @BindView(R.id.edtAddNote)
    var edtAddNote: EditText? = null

    var mydb: DatabasehelperNote? = null

    inner class PublicIP : AsyncTask<Any?, Any?, Any?>() {
        var progressDialog: ProgressDialog
        override fun onPreExecute() {
            super.onPreExecute()
            progressDialog.setCancelable(false)
            progressDialog.setMessage("Please Wait...")
            progressDialog.setCancelable(false)
            progressDialog.show()
        }

        override fun onPostExecute(o: Any?) {
            super.onPostExecute(o)
            progressDialog.dismiss()
            // The country code lookup runs only when a line was read.
            if (!TextUtils.isEmpty(IP)) {
                getCountryCodeByIP()
            }
        }

        override fun doInBackground(vararg objects: Any?): Any? {
            var publicIP: URL? = null
            try {
                publicIP = URL("https://icanhazip.com/")
                var `in`: BufferedReader? = null
                try {
                    `in` = BufferedReader(InputStreamReader(publicIP.openStream()))
                    // Only the first line of the response is kept, and it is null if the body is
                    // empty.
                    IP = `in`.readLine()
                    Log.e("ip", "EXT IP: $IP")
                } catch (e: IOException) {
                    progressDialog.dismiss()
                    e.printStackTrace()
                }
            } catch (e: MalformedURLException) {
                progressDialog.dismiss()
                e.printStackTrace()
            }
            return null
        }

        init {
            // The dialog is built here because it needs the enclosing activity as its context.
            progressDialog = ProgressDialog(this@AddContactActivity)
        }
    }


    private inner class InsertNoteAsync : AsyncTask<Void?, Void?, Void?>() {
        private val dialog = ProgressDialog(this@AddContactActivity)
        override fun onPreExecute() {
            super.onPreExecute()
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            dialog.setMessage("Processing...")
            dialog.show()
        }

        /**
         * Any failure is printed and swallowed, so onPostExecute still runs and the dialog is
         * dismissed.
         */
        override fun doInBackground(vararg params: Void?): Void? {
            try {
                val databaseHelper = DatabaseHelper(this@AddContactActivity)
                //get Date and time
                val c = Calendar.getInstance().time
                println("Current time => $c")
                val df = SimpleDateFormat("dd-MM-yyyy hh:mm a")
                val formattedDate = df.format(c)
                // This trim removes spaces and control characters from both ends before the
                // non-digits are stripped.
                val mobileNo = edtMobile!!.text.toString().trim { it <= ' ' }
                // The contact is looked up by digits only, so "+1 (555) 010-2030" becomes
                // "15550102030". The same stripped number is stored in vchMobileNo.
                val contactId =
                    databaseHelper.getContactId(Regex("[^0-9]").replace(mobileNo, ""))
                // Quotes in the note are doubled so the SQL literal stays intact
                mydb!!.query(
                    "Insert into tblNotes" +
                            "(NoteDate,NoteComments,ContactId,vchMobileNo)" +
                            "values" +
                            "('" +formattedDate + "'" + "," + "'" + edtAddNote!!.text.toString().replace("'", "''") + "'" + "," + "'"+contactId+ "'" + ","+"'"+ Regex("[^0-9]").replace(
                        edtMobile!!.text.toString().trim { it <= ' ' },
                        ""
                    ) + "')"
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            try {
                Toast.makeText(this@AddContactActivity, "New note added successfully", Toast.LENGTH_SHORT).show()
                edtAddNote!!.setText("")
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            // This sits outside the try so the dialog closes even if the toast or the reset
            // throws.
            dialog.dismiss()
        }
    }


    companion object {
        fun hasPermissions(context: Context?, vararg permissions: String?): Boolean {
            // Below API 23, permissions are granted at install, so this returns true. It also
            // returns true for a null context or an empty list.
            if (Build.VERSION.SDK_INT >= 23 && context != null) {
                for (permission in permissions) {
                    // A null entry in permissions throws here.
                    if (ActivityCompat.checkSelfPermission(
                            context,
                            permission!!
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        return false
                    }
                }
            }
            return true
        }

        private fun getOutputMediaFile(type: Int): File? {
            val mediaStorageDir = File(
                Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES
                ), "image1.png"
            )
            // The path ending in "image1.png" is created as a directory. The method returns null
            // if it neither exists nor can be made.
            if (!mediaStorageDir.exists()
                && !mediaStorageDir.mkdirs()
            ) {
                return null
            }
            // The name has one-second resolution, so two calls in the same second give the same
            // file.
            val timeStamp = SimpleDateFormat(
                "yyyyMMdd_HHmmss",
                Locale.getDefault()
            ).format(Date())
            var mediaFile: File
            // Only type 1 yields a file; every other type returns null.
            if (type == 1) {
                mediaFile = File(
                    mediaStorageDir.path + File.separator
                            + "IMG_" + timeStamp + ".jpg"
                )
            } else {
                return null
            }
            return mediaFile
        }

        fun contactIdByPhoneNumber(ctx: Context?, phoneNumber: String?): String? {
            var contactId: String? = null
            // A null or empty number returns null without querying the contacts provider.
            if (phoneNumber != null && phoneNumber.length > 0) {
                val contentResolver = ctx!!.contentResolver
                val uri = Uri.withAppendedPath(
                    ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(phoneNumber)
                )
                val projection = arrayOf(ContactsContract.PhoneLookup._ID)
                val cursor = contentResolver.query(uri, projection, null, null, null)
                if (cursor != null) {
                    // If several contacts match, the loop keeps the ID from the last row. It
                    // returns null when there is no match.
                    while (cursor.moveToNext()) {
                        contactId =
                            cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID))
                    }
                    cursor.close()
                }
            }
            return contactId
        }

        fun isValidEmail(target: CharSequence?): Boolean {
            // Null or empty input is rejected before the pattern is applied.
            return if (TextUtils.isEmpty(target)) {
                false
            } else {
                Patterns.EMAIL_ADDRESS.matcher(target).matches()
            }
        }
    }
}
