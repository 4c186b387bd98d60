/*
 * MyUtils collects helpers for an Android contacts app. Its instance methods find contacts in the
 * Contacts provider by phone number or display name, rewrite their data rows, check input and show
 * one shared progress dialog. updateContact first validates its input, then resolves ids through
 * contactIdByPhoneNumber and rawContactIdByPhoneNumber, and finally sends all edits in one
 * applyBatch call. The companion object holds static helpers for preferences, which all use one
 * private file, and for token expiry, network checks, dialogs, fragment swaps and date
 * reformatting. progressAnimate is the only instance state, so showProgressbar and hideProgressbar
 * must be called on the same MyUtils instance.
 */
package com.norrolio.reachmePlus.vcard.Utility

import android.app.Activity
import android.content.ContentProviderOperation
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Organization
import android.provider.ContactsContract.PhoneLookup
import android.text.TextUtils
import android.util.Log
import android.util.Patterns
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.norrolio.reachmePlus.vcard.R

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale
import java.util.regex.Pattern

import kotlin.jvm.JvmStatic

import pl.droidsonroids.gif.GifImageView

class MyUtils {
    /**
     * Null until the first showProgressbar call, which creates it; later calls reuse it, and
     * hideProgressbar dismisses it.
     */
    var progressAnimate: AlertDialog? = null

    /**
     * Joins the two names with one space and returns the _ID of the first raw contact whose
     * primary display name equals the result, or -1 when the cursor is null or empty; e.g. "Ann"
     * and "Lee" match a raw contact shown as "Ann Lee".
     */
    private fun getRawContactIdByName(
        contentResolver: ContentResolver, givenName: String,
        familyName: String
    ): Long {
        val queryColumnArr = arrayOf(ContactsContract.RawContacts._ID)

        val displayName = givenName + " " + familyName
        val whereClause = ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY + " = ?"

        val rawContactUri = ContactsContract.RawContacts.CONTENT_URI

        val cursor = contentResolver.query(rawContactUri, queryColumnArr, whereClause, arrayOf(displayName), null)

        // -1 is the not-found value that updateContactPhoneByName tests with > -1.
        var rawContactId = -1L
        if (cursor != null) {
            val queryResultCount = cursor.count
            if (queryResultCount > 0) {
                cursor.moveToFirst()
                rawContactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.RawContacts._ID))
            }
        }
        return rawContactId
    }

    /**
     * When a raw contact matches the name, writes fixed strings into its mobile, work-mobile and
     * home phone rows and returns 1; otherwise it returns 0 and writes nothing.
     */
    private fun updateContactPhoneByName(contentResolver: ContentResolver, givenName: String, familyName: String): Int {
        var ret = 0

        val rawContactId = getRawContactIdByName(contentResolver, givenName, familyName)

        if (rawContactId > -1) {

            // Each call only changes phone rows that already exist for that type; update never
            // inserts a missing row.
            updatePhoneNumber(
                contentResolver,
                rawContactId,
                ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE,
                "66666666666666"
            )

            updatePhoneNumber(
                contentResolver,
                rawContactId,
                ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE,
                "8888888888888888"
            )

            updatePhoneNumber(
                contentResolver,
                rawContactId,
                ContactsContract.CommonDataKinds.Phone.TYPE_HOME,
                "99999999999999999"
            )

            ret = 1
        }

        return ret

    }

    /**
     * Builds a WHERE clause that limits the update to this raw contact's phone rows of one type,
     * with the id and type written into the SQL text rather than passed as arguments. For
     * rawContactId 42 and TYPE_MOBILE it reads "raw_contact_id=42 and mimetype = '<phone item
     * type>' and <type column> = 2".
     */
    private fun updatePhoneNumber(
        contentResolver: ContentResolver,
        rawContactId: Long,
        phoneType: Int,
        newPhoneNumber: String
    ) {
        val contentValues = ContentValues()
        contentValues.put(ContactsContract.CommonDataKinds.Phone.NUMBER, newPhoneNumber)
        val whereClauseBuf = StringBuffer()
        // Append the raw contact id part.
        whereClauseBuf.append(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID)
        whereClauseBuf.append("=")
        whereClauseBuf.append(rawContactId)
        // Append and column mimetype part
        whereClauseBuf.append(" and ")
        whereClauseBuf.append(ContactsContract.Data.MIMETYPE)
        whereClauseBuf.append(" = '")
        whereClauseBuf.append(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
        whereClauseBuf.append("'")
        // Append and column phone type part
        whereClauseBuf.append(" and ")
        whereClauseBuf.append(ContactsContract.CommonDataKinds.Phone.TYPE)
        whereClauseBuf.append(" = ")
        whereClauseBuf.append(phoneType)

        val dataUri = ContactsContract.Data.CONTENT_URI
        contentResolver.update(dataUri, contentValues, whereClauseBuf.toString(), null)
    }

    /**
     * Returns false early when name, number and email are all blank, when the number holds
     * anything but digits, or when the email is invalid. Otherwise it finds the contact by the
     * trimmed number and updates its rows in one batch. Returns true once the batch is applied,
     * and false if any step throws. The number is both the lookup key and the value written back.
     */
    fun updateContact(
        activity: Activity,
        contentResolver: ContentResolver,
        name: String,
        number: String,
        email: String,
        address: String?,
        url: String?,
        Organisation: String?,
        designation: String?
    ): Boolean {
        var success = true
        // Accepts digits only, and also the empty string; "98765" passes, while "+91 98" fails on
        // the plus sign and the space.
        val phnumexp = "^[0-9]*$"

        var name = name
        var email = email
        var number = number
        try {
            // The predicate strips every character up to and including space from both ends, which
            // covers control characters as well as blanks.
            name = name.trim { it <= ' ' }
            email = email.trim { it <= ' ' }
            number = number.trim { it <= ' ' }

            // The order matters: an all-blank form is rejected before the format checks, and blank
            // number or email fields skip their own checks.
            if (name == "" && number == "" && email == "") {
                return false
            } else if (number != "" && !match(number, phnumexp)) {
                return false
            } else if (email != "" && !isEmailValid(email)) {
                return false
            }

            // Organization rows are selected by raw contact id, while every other kind uses the
            // contact-level where clause built below.
            val selection = ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + ContactsContract.Data.MIMETYPE + "=?"

            // rawContactIdByPhoneNumber returns -1 when nothing matches, so this argument becomes
            // "-1" and selects no rows.
            val selectionArgs = arrayOf(
                "" + rawContactIdByPhoneNumber(activity, number),
                ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE
            )

            // Each contactIdByPhoneNumber call runs its own PhoneLookup query on the same number,
            // so five lookups run for one update.
            val addressArgs = arrayOf(
                contactIdByPhoneNumber(activity, number),
                ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE
            )

            val where = ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?"
            val emailParams = arrayOf(
                contactIdByPhoneNumber(activity, number),
                ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE
            )
            val urlParams = arrayOf(
                contactIdByPhoneNumber(activity, number),
                ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE
            )
            val nameParams = arrayOf(
                contactIdByPhoneNumber(activity, number),
                ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
            )
            val numberParams = arrayOf(
                contactIdByPhoneNumber(activity, number),
                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE
            )

            // Operations are only added for non-blank fields. Each one is an update, so a contact
            // with no row of that mimetype keeps nothing new for that field.
            val ops = ArrayList<ContentProviderOperation>()
            if (name != "") {
                ops.add(
                    ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                        .withSelection(where, nameParams)
                        .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name)
                        .build()
                )
            }

            if (number != "") {
                ops.add(
                    ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                        .withSelection(where, numberParams)
                        .withValue(ContactsContract.CommonDataKinds.Phone.DATA, number)
                        .build()
                )
            }

            if (email != "") {
                ops.add(
                    ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                        .withSelection(where, emailParams)
                        .withValue(ContactsContract.CommonDataKinds.Email.DATA, email)
                        .build()
                )
            }

            // The company and the job title are written together, and only when both are non-null
            // and non-empty.
            if (Organisation != null && Organisation != "" && designation != null && designation != "") {
                ops.add(
                    ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                        .withSelection(selection, selectionArgs)
                        .withValue(Organization.DATA, Organisation)
                        .withValue(Organization.TYPE, Organization.TYPE_WORK)
                        .withValue(Organization.TITLE, designation)
                        .withValue(Organization.TYPE, Organization.TYPE_WORK)
                        .build()
                )
            }

            // Only null skips the address; an empty string is still written as the street.
            if (address != null) {
                ops.add(
                    ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                        .withSelection(where, addressArgs)
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.STREET, address)
                        .withValue(
                            ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                            ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK
                        )
                        .build()
                )
            }

            if (url != null && url != "") {
                ops.add(
                    ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                        .withSelection(where, urlParams)
                        .withValue(ContactsContract.CommonDataKinds.Website.DATA, url)
                        .build()
                )
            }

            // applyBatch runs the operations in list order. Its RemoteException or
            // OperationApplicationException lands in the catch and turns the result to false.
            contentResolver.applyBatch(ContactsContract.AUTHORITY, ops)
        } catch (e: Exception) {
            e.printStackTrace()
            success = false
        }
        return success
    }

    /**
     * Returns the _ID of every contact as a string, ordered by display name ascending; the list is
     * empty when the cursor is null or has no rows.
     */
    fun getAllConactIds(activity: Activity): ArrayList<String> {
        val contactList = ArrayList<String>()
        val uri = ContactsContract.Contacts.CONTENT_URI
        val projection = null
        val selection = null
        val selectionArgs = null
        val sortOrder = ContactsContract.Contacts.DISPLAY_NAME + " ASC"

        val cur = activity.managedQuery(uri, projection, selection, selectionArgs, sortOrder)
        if (cur != null) {
            if (cur.moveToFirst()) {
                var _id: Int
                do {

                    _id = cur.getInt(cur.getColumnIndex(ContactsContract.Contacts._ID))
                    contactList.add("" + _id)
                } while (cur.moveToNext())
            }
        }
        return contactList
    }

    /***
     * This function will derive contact id using phone number
     */
    fun contactIdByPhoneNumber(ctx: Context, phoneNumber: String?): String? {
        // Null when the number is null or empty or matches nothing. The loop overwrites contactId
        // on each row, so when several contacts share a number the id from the last row returned
        // wins.
        var contactId: String? = null
        if (phoneNumber != null && phoneNumber.length > 0) {
            val contentResolver = ctx.getContentResolver()
            val uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber))
            val projection = arrayOf(PhoneLookup._ID)
            val cursor = contentResolver.query(uri, projection, null, null, null)
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    contactId = cursor.getString(cursor.getColumnIndexOrThrow(PhoneLookup._ID))
                }

                cursor.close()
            }
        }

        return contactId
    }


    /**
     * Finds the contact id through PhoneLookup in the same way as contactIdByPhoneNumber, again
     * keeping the last row. It then queries RawContacts for that contact id and returns the first
     * raw contact's _ID, or -1 for a null or empty number or no row.
     */
    fun rawContactIdByPhoneNumber(ctx: Context, phoneNumber: String?): Long {
        var contactId: String? = null
        var rawContactId = -1L
        if (phoneNumber != null && phoneNumber.length > 0) {
            val contentResolver = ctx.getContentResolver()
            val uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber))
            val projection = arrayOf(PhoneLookup._ID)
            val cursor = contentResolver.query(uri, projection, null, null, null)
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    contactId = cursor.getString(cursor.getColumnIndexOrThrow(PhoneLookup._ID))
                }

                cursor.close()
            }

            val c = ctx.contentResolver.query(
                ContactsContract.RawContacts.CONTENT_URI,
                arrayOf(ContactsContract.RawContacts._ID), ContactsContract.RawContacts.CONTACT_ID + "=?",
                arrayOf<String?>(contactId.toString()), null
            )
            try {
                // Column 0 is RawContacts._ID because it is the only projected column, and
                // moveToFirst picks the first raw contact when a contact has several.
                if (c != null && c.moveToFirst()) {
                    rawContactId = c.getLong(0)
                }
            } finally {
                c?.close()
            }
        }

        return rawContactId
    }

    /**
     * Trims like updateContact, then requires a full match of Patterns.EMAIL_ADDRESS; an input
     * that is blank after trimming is never valid.
     */
    fun isEmailValid(email: String): Boolean {
        val email = email.trim { it <= ' ' }
        var isValid = false

        if (email != "") {
            val matcher = Patterns.EMAIL_ADDRESS.matcher(email)
            if (matcher.matches()) {
                isValid = true
            }
        }

        return isValid
    }

    /**
     * Keeps only digits and dots; e.g. "+1 (555) 12.3" becomes "155512.3".
     */
    fun removeChar(mobileno: String): String {
        return mobileno.replace("[^0-9.]".toRegex(), "")
    }

    /**
     * Compile regular expression pattern and if given string matches this pattern.
     * true is returned , otherwise false.
     *
     * @param stringToCompare    - find out match with this string
     * @param regularExpression - regular expression to make pattern for compare.
     * @return -  true / false
     */
    fun match(stringToCompare: String?, regularExpression: String?): Boolean {
        // matches() tests the whole string, not a substring: "123" against "^[0-9]*$" gives true
        // and "12a" gives false.
        var success = false

        val pattern = Pattern.compile(regularExpression)
        val matcher = pattern.matcher(stringToCompare)

        if (matcher.matches()) {
            success = true
        }
        return success
    }

    /**
     * The context must be an Activity because of the cast. A new view is inflated on every call,
     * but the dialog is built only once, so later calls show the first dialog with its first view.
     * The dialog cannot be cancelled, so only hideProgressbar closes it. The window background is
     * made transparent so only the inflated layout is visible, and any error from show() is
     * ignored.
     */
    fun showProgressbar(context: Context) {
        val dialogBuilder = AlertDialog.Builder(context)
        val inflater = (context as Activity).layoutInflater
        val dialogView = inflater.inflate(R.layout.progress_dialog_activity, null)
        val loader: GifImageView = dialogView.findViewById(R.id.imgProgressDialogLoader)
        dialogBuilder.setView(dialogView)
        dialogBuilder.setCancelable(false)
        if (progressAnimate == null) {

            progressAnimate = dialogBuilder.create()
        }
        progressAnimate!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        try {
            if (!progressAnimate!!.isShowing) {
                progressAnimate!!.show()
            }
        } catch (e: Exception) {
        }

    }

    /**
     * Before the first showProgressbar call progressAnimate is null; the !! then throws, the empty
     * catch absorbs it, and the call does nothing.
     */
    fun hideProgressbar() {
        try {
            if (progressAnimate!!.isShowing) {
                progressAnimate!!.dismiss()
            }
        } catch (e: Exception) {

        }

    }

    companion object {
        @Synchronized
        @JvmStatic
        fun savePref(context: Context, field: String?, value: String?) {
            val sp = context.getSharedPreferences("ReachMePlus", Context.MODE_PRIVATE)
            // apply() updates the in-memory copy at once and writes to disk in the background, so
            // a following getPref already sees the value.
            sp.edit().putString(field, value).apply()
        }

        @Synchronized
        @JvmStatic
        fun getPref(context: Context, field: String?, def: String?): String {
            val sp = context.getSharedPreferences("ReachMePlus", Context.MODE_PRIVATE)
            // The !! throws when the key is missing and def is null.
            return sp.getString(field, def)!!
        }

        @Synchronized
        fun clearPreference(context: Context) {
            // Removes every key in the file, including the expiry time that isTokenExpired reads.
            val sp = context.getSharedPreferences("ReachMePlus", Context.MODE_PRIVATE)
            sp.edit().clear().apply()
        }

        @JvmStatic
        fun showToast(context: Context?, msg: String?) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
        }

        @JvmStatic
        fun isTokenExpired(context: Context): Boolean {
            // Works in whole seconds, which the stored expiry must also use.
            val unixTime = System.currentTimeMillis() / 1000L
            Log.e("current_unix_time", unixTime.toString())
            // A missing key yields "", and toLong() on it throws NumberFormatException, so the
            // expiry must be saved before this is called.
            val expiredOn = getPref(
                context,
                context.resources.getString(R.string.sharedpreference_expiry_time),
                ""
            ).toLong()
            Log.e("expiry_time", expiredOn.toString())
            // Treats the token as expired 20 seconds early: with now = 1000, an expiry of 1015
            // gives 1020 > 1015, so it counts as expired, while 1025 does not.
            val EXPIRYMAX = unixTime + 20
            return EXPIRYMAX > expiredOn
        }

        @JvmStatic
        fun isValidEmailID(emailId: String?): Boolean {
            val EMAIL_PATTERN = (
                    "^(\\s*,?\\s*[0-9a-zA-Z]([-.+\\w]*[0-9a-zA-Z])?@([0-9a-zA-Z]([-\\w]*[0-9a-zA-Z])?\\.)+[a-zA-Z]{2,9})+\\s*$")
            val pattern = Pattern.compile(EMAIL_PATTERN)
            val matcher = pattern.matcher(emailId)
            return matcher.matches()
        }

        fun isValidWebURL(emailId: String?): Boolean {
            // Requires the whole string to match Patterns.WEB_URL, not just a part of it.
            return Patterns.WEB_URL.matcher(emailId).matches()
        }

        fun isValidMobileNumber(phoneNumber: String?): Boolean {
            // False for null or empty input; otherwise the whole string must match Patterns.PHONE.
            return !(TextUtils.isEmpty(phoneNumber)
                    || !Patterns.PHONE.matcher(phoneNumber).matches())
        }

        @JvmStatic
        fun isNetworkAvailable(context: Context?): Boolean {
            if (context != null) {
                val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

                // Code supporting API levels below 21, for higher API levels.
                // On Android 5.0 (API level 21) and above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // From LOLLIPOP on, networks are listed as Network handles and the info for
                    // each is fetched one at a time; older versions read allNetworkInfo directly.
                    val networks = connectivityManager.allNetworks
                    var networkInfo: NetworkInfo?
                    for (mNetwork in networks) {
                        networkInfo = connectivityManager.getNetworkInfo(mNetwork)
                        if (networkInfo!!.state == NetworkInfo.State.CONNECTED) {
                            return true
                        }
                    }
                } else {
                    val info = connectivityManager.allNetworkInfo
                    for (anInfo in info)
                        if (anInfo.state == NetworkInfo.State.CONNECTED) {
                            return true
                        }
                }
            }
            return false
        }

        @JvmStatic
        fun isStringEmpty(str: String?): Boolean {
            // True for null, "" or text of only blank and control characters; "  " gives true and
            // " a " gives false.
            return !(str != null && str != "") || str.trim { it <= ' ' }.length == 0
        }

        /**
         * Shows the message as the field's error, then moves focus there and keeps the field
         * focusable by touch.
         */
        fun setErrorToEditText(editText: EditText, msg: String?) {
            editText.error = msg
            editText.requestFocus()
            editText.isFocusable = true
            editText.isFocusableInTouchMode = true
        }


        /**
         * Builds a dialog from act_dialog that shows the name and number with a warning line, then
         * wires the three supplied listeners to the merge, replace and cancel views. The dialog
         * cannot be cancelled by back or outside taps, so the listeners must close it. The shown
         * dialog is stored in mApplication.ad.
         */
        @JvmStatic
        fun showPopup(mApplication: App, context: Context, name:String, number:String,
                      margeListner: View.OnClickListener?, replaceListner: View.OnClickListener?, cancleListner: View.OnClickListener?) {
            val details = name+ " " + number
            val txtwarning = "is already exist in your contact list. Do you want to?"
            val popupDialog = AlertDialog.Builder(context, R.style.AlertDialogCustomColor)
            popupDialog.setCancelable(false)
            val inflater = (context as Activity).layoutInflater
            val dialogView: View = inflater.inflate(R.layout.act_dialog, null)
            val warning = dialogView.findViewById<TextView>(R.id.warning)
            val txtname = dialogView.findViewById<TextView>(R.id.name)
            warning.setText(txtwarning)
            txtname.setText(details)
            val marge = dialogView.findViewById<Button>(R.id.marge)
            val replace = dialogView.findViewById<Button>(R.id.replace)
            val duplicate = dialogView.findViewById<Button>(R.id.duplicate)
            val cancel = dialogView.findViewById<TextView>(R.id.cancle)

            marge.setOnClickListener(margeListner)
            replace.setOnClickListener(replaceListner)
            cancel.setOnClickListener(cancleListner)

            val alertDialog = popupDialog
                .setView(dialogView)
                .create()
            val lp = WindowManager.LayoutParams()
            // Copies the window's current attributes so that only width and height are overridden.
            lp.copyFrom(alertDialog.window!!.attributes)
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            val scale: Float = context.getResources()
                .getDisplayMetrics().density
            // Converts 250 dp to pixels with rounding: density 2.0 gives 500.5, which truncates to
            // 500, and density 3.0 gives 750.
            val dpHeightInPixels: Int = (250 * scale + 0.5f).toInt()
            lp.height = dpHeightInPixels
            alertDialog.show()
            // The attributes are set after show(), once the dialog window is on screen.
            alertDialog.window!!.attributes = lp
            mApplication.ad = alertDialog
        }

        @JvmStatic
        fun convertDateFormat(
            sourceFormat: String?,
            outputFormat: String?,
            date: String?
        ): String? {
            // Returns "" for null or empty input. It returns null when the text does not parse
            // with sourceFormat, for example input in "dd/MM/yyyy" form with a "yyyy-MM-dd" source
            // pattern. Both formats use Locale.US, so month and day names are English.
            var outputDate: String? = null
            if (date == null || TextUtils.isEmpty(date)) {
                outputDate = ""
            } else {
                val sdfSource = SimpleDateFormat(sourceFormat, Locale.US)
                val sdfFormate = SimpleDateFormat(outputFormat, Locale.US)
                try {
                    val newDate = sdfSource.parse(date)
                    outputDate = sdfFormate.format(newDate)
                } catch (e: ParseException) {
                    e.printStackTrace()
                }
            }
            return outputDate
        }

        fun hideSoftKeyboard(activity: Activity) {
            // When no view has focus, currentFocus!! throws and the empty catch absorbs it, so
            // nothing happens.
            try {
                val inputMethodManager = activity.getSystemService(
                    Activity.INPUT_METHOD_SERVICE
                ) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(
                    activity.currentFocus!!.windowToken, 0
                )
            } catch (e: Exception) {

            }
        }



        /**
         * Starts the given activity class, adding the bundle's extras only when a bundle is
         * passed.
         */
        fun simpleIntent(context: Context, aClass: Class<*>?, bundle: Bundle?) {
            val intent = Intent(context, aClass)
            if (bundle != null) {
                intent.putExtras(bundle)
            }
            context.startActivity(intent)
        }

        /**
         * The activity must be an AppCompatActivity. The fragment's simple class name serves as
         * both its tag and its back-stack entry name, so Back returns to the previous fragment.
         * commitAllowingStateLoss lets the commit run after the state is saved, but the change can
         * then be lost if the activity is restored.
         */
        fun onAddFragment(
            activity: Activity,
            fragment: Fragment,
            containerViewId: Int
        ) {
            Log.e("fragmentname", fragment.javaClass.simpleName)
            (activity as AppCompatActivity).supportFragmentManager
                .beginTransaction()
                .replace(containerViewId, fragment, fragment.javaClass.simpleName)
                .addToBackStack(fragment.javaClass.simpleName).commitAllowingStateLoss()
        }

        fun showAlertDialogOneButton(context: Context, title: String?, message: String?) {
            // The context must be an Activity, and no dialog is shown once it is finishing.
            if (!(context as Activity).isFinishing) {
                val alertDialog: AlertDialog = AlertDialog.Builder(
                    context
                ).create()
                alertDialog.setTitle(title)
                alertDialog.setMessage(message)
                // The single neutral "OK" button only dismisses the dialog.
                alertDialog.setButton(
                    AlertDialog.BUTTON_NEUTRAL,
                    "OK"
                ) { dialog: DialogInterface, _: Int -> dialog.dismiss() }
                alertDialog.show()
            }
        }
    }
}
