/*
 * Reacts to a server check of whether strMobileNo is on WhatsApp. On HTTP 200 with code "001", it
 * scans the contacts Data table for rows whose display name equals that of contactDetails[0] and
 * whose MIME type is mimeString. It opens each such row's data URI with an ACTION_VIEW intent
 * limited to the com.whatsapp package. Any other reply shows a toast saying the number isn't on
 * WhatsApp, and failures only print a stack trace.
 */
package com.norrolio.reachmePlus.vcard.fragments

import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.provider.ContactsContract
import android.widget.Toast

import com.norrolio.reachmePlus.vcard.Model.CheckwaResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class WhatsappCheckCallback(
    private val progressDialog: ProgressDialog,
    private val contactDetailPage: ContactDetailPage,
    private val strMobileNo: String
) : Callback<CheckwaResponse?> {
    override fun onResponse(call: Call<CheckwaResponse?>, response: Response<CheckwaResponse?>) {
        progressDialog.dismiss()
        if (response.code() == 200) {
            // Both body() and code are forced with !!, so a 200 reply without a body or code
            // throws. Only the exact string "001" leads into the contacts scan.
            if (response.body()!!.code!!.contentEquals("001")) {
                val mimeString = "vnd.android.cursor.item/vnd.com.whatsapp.voip.call"
                val name = contactDetailPage.contactDetails[0].name
                val resolver = contactDetailPage.contentResolver
                // A null projection returns all columns, so the three getColumnIndex lookups below
                // find their columns; rows come sorted by display name.
                val cursor = resolver.query(
                    ContactsContract.Data.CONTENT_URI,
                    null, null, null,
                    ContactsContract.Data.DISPLAY_NAME
                )
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        val _id = cursor.getLong(cursor.getColumnIndex(ContactsContract.Data._ID))
                        val strName =
                            cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME))
                        val mimeType =
                            cursor.getString(cursor.getColumnIndex(ContactsContract.Data.MIMETYPE))
                        if (strName != null && mimeType != null) {
                            // The match uses the exact, case-sensitive display name, not the phone
                            // number. The loop does not stop at the first hit, so each matching
                            // row starts its own activity.
                            if (strName == name) {
                                if (mimeType == mimeString) {
                                    // Exceptions from startActivity, such as when no activity
                                    // handles the intent, are swallowed and the scan continues.
                                    try {
                                        val data = "content://com.android.contacts/data/$_id"

                                        val sendIntent = Intent()
                                        sendIntent.setAction(Intent.ACTION_VIEW)
                                        sendIntent.setDataAndType(Uri.parse(data), mimeString)
                                        sendIntent.setPackage("com.whatsapp")
                                        contactDetailPage.startActivity(sendIntent)
                                    } catch (e: Exception) {
                                    }
                                }
                            }
                        }
                    }
                    cursor.close()
                }
            } else {
                Toast.makeText(
                    contactDetailPage.applicationContext,
                    "The phone number $strMobileNo isn't on WhatsApp",
                    Toast.LENGTH_SHORT
                ).show()
            }
        } else {
            Toast.makeText(
                contactDetailPage.applicationContext,
                "The phone number $strMobileNo isn't on WhatsApp",
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    override fun onFailure(call: Call<CheckwaResponse?>, t: Throwable) {
        t.printStackTrace()
        progressDialog.dismiss()
    }

}
