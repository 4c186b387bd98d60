package com.norrolio.reachmePlus.vcard.Activities

import android.app.AlertDialog
import android.content.Intent
import android.content.OperationApplicationException
import android.net.Uri
import android.os.RemoteException
import android.provider.ContactsContract
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import butterknife.BindView
import com.norrolio.reachmePlus.vcard.Model.ContactDetails
import com.norrolio.reachmePlus.vcard.R
import com.norrolio.reachmePlus.vcard.Utility.MyUtils
import com.norrolio.reachmePlus.vcard.database.DatabaseHelper
import java.io.IOException
import java.util.Locale

class AddContactActivity : AppCompatActivity() {
    private var edtCountryCode: TextView? = null

    @BindView(R.id.edt_lastname)
    lateinit var edtLastname: EditText

    @BindView(R.id.edt_mobile)
    lateinit var edtMobile: EditText

    @BindView(R.id.edt_personname)
    lateinit var edtPersonname: EditText
    private var strFullName: String? = null
    var strGroupName = ""

    private var contactDetails: ContactDetails? = null
    private var databaseHelper: DatabaseHelper? = null

    /**
     * status "" asks before writing anything, and any other value replaces an existing contact
     * without asking. "1" or "2" also calls saveShare with that number, and other values skip
     * sharing.
     */
    @Throws(RemoteException::class, OperationApplicationException::class, IOException::class)
    private fun saveContact(status: String) {
        getUserQRCodeInfo()
        if (isValid()) {

            val addContactsUri: Uri = ContactsContract.Data.CONTENT_URI
            // Add an empty contact and get the generated id.
            val rowContactId = rawContactId
            /* Add contact name. */
            val displayName = edtPersonname.text.toString().trim() + " " + edtLastname.text.toString().trim()
            val prefix = edtCountryCode!!.text.toString().trim() // prefix
            // Drops every non-digit, including "+", spaces and dashes, so "98765 43210" becomes
            // "9876543210". The country code prefix is kept as typed, giving "+91" + "9876543210"
            // = "+919876543210".
            val phone = "[^0-9]".toRegex().replace(edtMobile.text.toString().trim(), "")
            val mobileNo = prefix+phone //mobile number

            // An empty result means no matching contact. Otherwise the result is read as
            // "number||name", and both parts are indexed in the else branch.
            val exist = contactExists(this@AddContactActivity, mobileNo)
            if (exist.isEmpty()) {
                val builder = AlertDialog.Builder(this)
                builder.setTitle("Confirmation Message")
                builder.setMessage("Do you want to add " + edtPersonname.text.toString() + " " + edtLastname.text?.toString() + " to your contact list?")
                builder.setCancelable(false)
                // Nothing is written to the device or the local database unless OK is pressed.
                builder.setPositiveButton("OK") { dialogInterface, _ ->
                    dialogInterface.dismiss()

                    /* Add phone number. */
                    try {
                        // A failed phone insert is only logged, and the toast, database insert and
                        // navigation below still run.
                        insertContactPhoneNumber(addContactsUri, rowContactId, mobileNo, "Home", strGroupName, displayName)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    Toast.makeText(this@AddContactActivity, "New contact has been added", Toast.LENGTH_LONG).show()
                    insertContactToDb() //save contact to db
                    onNoteSave()
                    MyUtils.hideSoftKeyboard(this@AddContactActivity)
                    if (strFullName != null) {
                        // Splitting on a single space leaves "" entries for repeated spaces, so
                        // "Ann  Lee" gives ["Ann", "", "Lee"].
                        var name = strFullName!!.split(" ".toRegex()).toTypedArray()
                        // Drop empty parts left by repeated spaces
                        for (j in name.indices) {
                            // Each pass removes only the first "" and shrinks the array, so the
                            // index is rechecked against the new size.
                            if (j < name.size && name[j].equals("", ignoreCase = true)) {
                                val li = ArrayList(listOf(*name))
                                li.remove("")
                                name = li.toTypedArray()
                            }
                        }
                        strFirstName = name[0]
                        try {
                            // A one-word name has no second part, and strLastName then keeps
                            // whatever value it held before.
                            strLastName = name[1]
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    when {
                        commingFrom.equals("Scanner", ignoreCase = true) -> {
                            if (MyUtils.getPref(
                                    this@AddContactActivity,
                                    this@AddContactActivity.resources.getString(R.string.sharedpreference_isLoggedIn),
                                    "false"
                                ).equals("true", ignoreCase = true)
                            ) {
                                //hit api
                                pushContactToCRM()
                            } else {
                                    // When logged out, the caller gets result code 405 with the
                                    // chosen group name.
                                    val returnIntent = Intent()
                                    returnIntent.putExtra("groupName",strGroupName)
                                    setResult(405, returnIntent)
                                    finish()
                            }
                        }

                        else -> {
                            changeFragment()
                        }
                    }
                    // finish() does not stop this listener, so sharing still runs after the result
                    // is set.
                    if (status == "1") {
                        saveShare(1)
                    } else if (status == "2") {
                        saveShare(2)
                    }
                }
                builder.setNegativeButton("Cancel") { dialogInterface, _ -> dialogInterface.dismiss() }.create().show()
            } else {
                val mBuilder = AlertDialog.Builder(this@AddContactActivity)
                val seperator = exist.split("||").toTypedArray()
                val MobileNo = seperator[0]
                val FullName = seperator[1]

                if (status.isNotEmpty()) {
                    // Here the lookup adds "+" in front of mobileNo, while the Replace dialog
                    // passes mobileNo unchanged.
                    val contactId = contactIdByPhoneNumber(this@AddContactActivity, "+$mobileNo")
                    // delete contact
                    deleteContact(this@AddContactActivity, contactId)
                    // adding new conact
                    insertContactPhoneNumber(
                            addContactsUri,
                            rowContactId,
                            mobileNo,
                            "Home",
                            strGroupName,
                            FullName
                    )
                    if (status.isEmpty()) {
                        Toast.makeText(
                                this@AddContactActivity,
                                "Contact Updated Successfully",
                                Toast.LENGTH_LONG
                        ).show()
                    }
                    // The `!!` throws if allContacts is null. An empty list goes straight to the
                    // insert branch.
                    val getContactList = databaseHelper!!.allContacts!!
                    var exist = false
                    if (getContactList.size > 0) {
                        for (i in getContactList.indices) {
                            // A local match is only possible when mobileNo contains "+". Stored
                            // numbers are compared with "+" removed, so "+919876543210" matches a
                            // stored "919876543210".
                            if (mobileNo.lowercase(Locale.getDefault())
                                    .contains("+".lowercase(Locale.getDefault()))) {
                                if (getContactList[i].mobileNo == mobileNo.replace("+", "")) {
                                    exist = true
                                    break
                                }
                            }
                        }
                        if (!exist) {

                            insertContactToDb() //save contact to db
                            if (status.isNotEmpty()) {
                                if (status == "1") {
                                    saveShare(1)
                                } else if (status == "2") {
                                    saveShare(2)
                                }
                            }
                        } else {
                            // The local row for this number takes the name typed in the form.
                            databaseHelper!!.updateContact(displayName, mobileNo)
                            if (status.isNotEmpty()) {
                                if (status == "1") {
                                    saveShare(1)
                                } else if (status == "2") {
                                    saveShare(2)
                                }
                            }
                        }

                    } else {

                        insertContactToDb() //save contact to db
                        if (status.isNotEmpty()) {
                            if (status == "1") {
                                saveShare(1)
                            } else if (status == "2") {
                                saveShare(2)
                            }
                        }
                    }
                } else {
                    // alert asking for confirmation
                    mBuilder.setTitle("ReachMePlus")
                    mBuilder.setMessage("$FullName $MobileNo is already a contact. Do you wish to update ?")
                    // contactId is read before the insert below, so the delete targets the entry
                    // that already existed.
                    mBuilder.setPositiveButton("Replace") { dialogInterface, _ ->
                        dialogInterface.dismiss()
                        val contactId =
                            contactIdByPhoneNumber(this@AddContactActivity, mobileNo)
                        // delete contact
                        deleteContact(this@AddContactActivity, contactId)
                        // Only these two exceptions are caught here, and any other failure escapes
                        // the click listener.
                        try {
                            // save contact
                            insertContactPhoneNumber(
                                    addContactsUri,
                                    rowContactId,
                                    mobileNo,
                                    "Home",
                                    strGroupName,
                                    displayName
                            )
                        } catch (e: RemoteException) {
                            e.printStackTrace()
                        } catch (e: OperationApplicationException) {
                            e.printStackTrace()
                        }
                        if (status.isEmpty()) {
                            Toast.makeText(
                                    this@AddContactActivity,
                                    "Contact Update Successfully",
                                    Toast.LENGTH_LONG
                            ).show()
                            MyUtils.hideSoftKeyboard(this@AddContactActivity)
                            getUserQRCodeInfo()
                            if (commingFrom.equals("Scanner", ignoreCase = true)) {
                                if (MyUtils.getPref(
                                        this@AddContactActivity,
                                        this@AddContactActivity.resources.getString(R.string.sharedpreference_isLoggedIn),
                                        "false"
                                    ).equals("true", ignoreCase = true)
                                ) {
                                    //hit api
                                    pushContactToCRM()
                                } else {
                                    changeFragment()
                                }
                            } else {
                                changeFragment()
                            }
                        }
                        // Same local-database sync as the non-interactive branch: update the row
                        // if the number is stored, otherwise insert it.
                        val getContactList = databaseHelper!!.allContacts!!
                        var exist = false
                        if (getContactList.size > 0) {
                            for (i in getContactList.indices) {
                                if (mobileNo.lowercase(Locale.getDefault())
                                        .contains("+".lowercase(Locale.getDefault()))) {
                                    if (getContactList[i].mobileNo == mobileNo.replace("+", "")) {
                                        exist = true
                                        break
                                    }
                                }
                            }
                            if (!exist) {
                                insertContactToDb() //save contact to db
                                if (status.isNotEmpty()) {
                                    if (status == "1") {
                                        saveShare(1)
                                    } else if (status == "2") {
                                        saveShare(2)
                                    }
                                }
                            } else {
                                databaseHelper!!.updateContact(displayName, mobileNo)
                                if (status.isNotEmpty()) {
                                    if (status == "1") {
                                        saveShare(1)
                                    } else if (status == "2") {
                                        saveShare(2)
                                    }
                                }
                            }

                        } else {
                            insertContactToDb() //save contact to db
                            if (status.isNotEmpty()) {
                                if (status == "1") {
                                    saveShare(1)
                                } else if (status == "2") {
                                    saveShare(2)
                                }
                            }
                        }
                    }
                    mBuilder.setNegativeButton("Cancel") { dialogInterface, _ -> dialogInterface.dismiss() }.create()
                            .show()
                }
            }
        }
    }
}
