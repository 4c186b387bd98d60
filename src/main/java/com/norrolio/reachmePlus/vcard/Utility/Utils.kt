/*
 * Shared helpers for the app's screens: one shared loading dialog, conversion between bitmaps,
 * streams and bytes, keyboard hiding, toasts, short dynamic links that are then shared by message,
 * contact lookup and deletion, a timestamp string and a permission check. Sharing a link runs in
 * two stages. getLink or getLinkForPopup builds a long link on reachme.page.link and asks Firebase
 * for a short one. The task's completion listener then passes the task to the matching forward
 * callback, which builds the text and opens the com.whatsapp package or an sms: intent. Most
 * helpers catch their own exceptions and print or drop them rather than throw.
 */
package com.norrolio.reachmePlus.vcard.Utility

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.provider.ContactsContract
import android.text.TextUtils
import android.util.Log
import android.util.Patterns
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar
import android.widget.Toast
import androidx.core.app.ActivityCompat
import com.google.android.gms.tasks.Task
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.ShortDynamicLink
import com.norrolio.reachmePlus.vcard.R
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone

object Utils {


    /**
     * Holds at most one dialog in progressDialog, shared by every caller. Showing builds it
     * lazily, and closing dismisses and clears it, so the next show builds a fresh dialog bound to
     * the context passed then.
     */
    object LoadingProgressDialog {
        var progressDialog: Dialog? = null

        /**
         * Overwrites progressDialog without dismissing any dialog already held, and throws when
         * context is null.
         */
        fun buildProgressDialog(context: Context?) {
            progressDialog = Dialog(context!!)
            progressDialog!!.setContentView(R.layout.progressdialog)
        }

        /**
         * Reuses the held dialog if there is one, so a second call shows the same dialog again;
         * the transparent background and centred gravity are applied on every call. Any failure,
         * such as a null context or a window that cannot be shown, is swallowed and clears
         * progressDialog, so the next call builds a new dialog.
         */
        @SuppressLint("WrongConstant")
        @JvmStatic
        fun showProgressDialog(context: Context?) {
            try {

                var imgProgressbar: ProgressBar
                if (progressDialog == null) {
                    buildProgressDialog(context)
                }

                progressDialog!!.window!!.setBackgroundDrawable(ColorDrawable(0))
                progressDialog!!.window!!.setGravity(Gravity.CENTER)
                imgProgressbar = progressDialog!!.findViewById(R.id.imgProgressDialogLoader)
                progressDialog!!.setCancelable(false)
                progressDialog!!.show()
            } catch (e: Exception) {
                progressDialog = null
            }
        }

        /**
         * Does nothing when no dialog is held or the held one is hidden; a hidden dialog stays in
         * progressDialog and is reused by the next show.
         */
        @JvmStatic
        fun closeProgressDialog() {
            try {
                if (progressDialog != null && progressDialog!!.isShowing) {
                    progressDialog!!.dismiss()
                    progressDialog = null
                }
            } catch (e: Exception) { }
        }
    }

    /**
     * PNG is lossless, so the quality value 100 does not change the output; getImage turns these
     * bytes back into a bitmap.
     */
    fun getImageBytes(bitmap: Bitmap): ByteArray {

        val stream = ByteArrayOutputStream()

        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)

        return stream.toByteArray()
    }

    /**
     * Decodes the whole array, from offset 0 through image.size bytes.
     */
    fun getImage(image: ByteArray): Bitmap {

        return BitmapFactory.decodeByteArray(image, 0, image.size)
    }

    /**
     * Reads chunks of up to 1024 bytes until read returns -1 at end of stream, appending each
     * chunk to an in-memory buffer. For example, a 2500-byte stream may arrive as 1024, 1024 and
     * 452 bytes before -1 ends the loop. The stream is not closed here, so the caller still owns
     * it.
     */
    fun getBytes(inputStream: InputStream): ByteArray {

        val byteBuffer = ByteArrayOutputStream()

        val bufferSize = 1024

        val buffer = ByteArray(bufferSize)

        var len = 0

        while (true) {

            len = inputStream!!.read(buffer)

            if (len != -1) {

                byteBuffer.write(buffer, 0, len)

                continue
            }

            break
        }

        return byteBuffer.toByteArray()

    }

    /**
     * When no view has focus, currentFocus is null, the !! throws, and the catch turns the call
     * into a no-op.
     */
    fun hideSoftKeyboard(activity: Activity) {
        try {

            val inputMethodManager = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager

            inputMethodManager.hideSoftInputFromWindow(activity.currentFocus!!.windowToken, 0)
        }
        catch (e: java.lang.Exception){

        }
    }

    @JvmStatic
    fun showToast(context: Context?, msg: String?){

        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()

    }

    /**
     * Builds a long link whose link parameter carries DeepLink and whose apn parameter is this
     * app's package, then asks Firebase for a short link that uses the title and description as
     * social preview tags. It returns at once; sharing happens later in forwardGetLinkCallback.
     * The listener is bound to activity, which must not be null, so it is removed when that
     * activity stops.
     */
    fun getLink(
        DeepLink: String,
        activity: Activity?,
        context: Context,
        strTittle: String,
        strDescription: String,
        isWhatapps: Boolean,
        mobNo: String?
    ) {
        var shortLink = ""
        val appCode = "reachme.page.link"
        Log.e("DynamicLink", DeepLink)
        val packageName = context.packageName
        val iOSpackageName = "com.norrolio.reachmePlus.vcard"

        val builder = Uri.Builder().scheme("https").authority(appCode).path("/")
            .appendQueryParameter("link", DeepLink).appendQueryParameter("apn", packageName)

        val dynamicLink = FirebaseDynamicLinks.getInstance().createDynamicLink()
            .setLongLink(builder.build())
            .setDynamicLinkDomain(appCode)
            .setAndroidParameters(DynamicLink.AndroidParameters.Builder(packageName).build())
            .setIosParameters(
                DynamicLink.IosParameters.Builder(iOSpackageName).setFallbackUrl(Uri.parse("")).build()
            )
            .setSocialMetaTagParameters(
                DynamicLink.SocialMetaTagParameters.Builder()
                    .setTitle(strTittle)
                    .setDescription(strDescription)
                    .build()
            )
            .buildShortDynamicLink()
         // shortLink is still empty when it is wrapped in the array; the callback takes the real
         // value from the task result.
         dynamicLink
            .addOnCompleteListener(activity!!) { task -> forwardGetLinkCallback(arrayOf(shortLink), strTittle, strDescription, isWhatapps, context, mobNo, task) }
    }

    // The link task's completion for getLink (also reached through ForwardGetLinkCallback).
    @JvmStatic
    fun forwardGetLinkCallback(shortLinkRef: Array<String>, strTittle: String, strDescription: String, isWhatapps: Boolean, context: Context, mobNo: String?, task: Task<ShortDynamicLink>) {
                // Starts as the value passed in and is replaced only when the task succeeded.
                var shortLink = shortLinkRef[0]
                if (task.isSuccessful) {
                    shortLink = task.result!!.shortLink.toString()
                    val flowchartLink: Uri? = task.result!!.previewLink
                    Log.e("DynamicLink", shortLink)
                    val sendIntent = Intent()
                    sendIntent.action = Intent.ACTION_SEND

                    // For example, title "Card", description "See my card" and short link L give
                    // "Card\nSee my card L".
                    val sourceString = "$strTittle\n" +  strDescription+" "+ shortLink

                    sendIntent.putExtra(Intent.EXTRA_TEXT, sourceString)
                    sendIntent.putExtra(Intent.EXTRA_TITLE, strTittle)
                    sendIntent.type = "text/plain"

                    // When isWhatapps is set, the send intent is limited to com.whatsapp, and if
                    // no activity handles it the store page for that package opens instead.
                    // Otherwise an SMS opens only for a non-null mobNo; with a null number nothing
                    // is sent.
                    if (isWhatapps) {
                        sendIntent.setPackage("com.whatsapp")
                        try {
                            context.startActivity(sendIntent)
                        } catch (ex: ActivityNotFoundException) {
                            context.startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=com.whatsapp")
                                )
                            )
                        }
                    } else {
                        if (mobNo != null) {
                            val uri = Uri.parse("sms:$mobNo")
                            try {
                                val it = Intent(Intent.ACTION_VIEW, uri)
                                it.putExtra("sms_body", sourceString)
                                context.startActivity(it)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                } else {
                    // The task is already complete here, so this listener fires at once and
                    // prints the failure. The user is told that the link could not be made.
                    task.addOnFailureListener { e -> e.printStackTrace() }
                    showToast(context, "Unable to create link")
                }
    }

    /**
     * Builds the link the same way as getLink, except that the deep link string is parsed into a
     * Uri first, strTittle must not be null, and dialog is passed on to the callback.
     */
    @JvmStatic
    fun getLinkForPopup(DeepLink: String?, activity: Activity?, context: Context, strTittle: String?, strDescription: String, isWhatapps: Boolean, mobNo: String?, dialog:Dialog, selfFullName:String): String {
        var shortLink = ""
        val appCode = "reachme.page.link"

        val deepLink = Uri.parse(DeepLink)

        val packageName = context.getPackageName()
        val iOSpackageName = "com.norrolio.reachmePlus.vcard"

        val builder = Uri.Builder()
            .scheme("https")
            .authority(appCode)
            .path("/")
            .appendQueryParameter("link", deepLink.toString())
            .appendQueryParameter("apn", packageName)
        val dynamicLink = FirebaseDynamicLinks.getInstance().createDynamicLink()
            .setLongLink(builder.build())
            .setDynamicLinkDomain(appCode)
            .setAndroidParameters(DynamicLink.AndroidParameters.Builder(packageName).build())
            .setIosParameters(
                DynamicLink.IosParameters.Builder(iOSpackageName).setFallbackUrl(Uri.parse("")).build()
            )
            .setSocialMetaTagParameters(
                    DynamicLink.SocialMetaTagParameters.Builder()
                            .setTitle(strTittle!!)
                            .setDescription(strDescription)
                            .build()
            )
            .buildShortDynamicLink()
         dynamicLink
            .addOnCompleteListener(activity!!) { task -> forwardGetLinkForPopupCallback(arrayOf(shortLink), strDescription, isWhatapps, mobNo, context, dialog, task) }

        return shortLink
    }

    // The link task's completion for getLinkForPopup (also reached through
    // ForwardGetLinkForPopupCallback).
    @JvmStatic
    fun forwardGetLinkForPopupCallback(shortLinkRef: Array<String>, strDescription: String, isWhatapps: Boolean, mobNo: String?, context: Context, dialog: Dialog, task: Task<ShortDynamicLink>) {
                // Starts as the value passed in and is replaced only when the task succeeded.
                var shortLink = shortLinkRef[0]
                if (task.isSuccessful) {
                    shortLink = task.result!!.shortLink.toString()
                    Log.e("DynamicLink", shortLink)

                    val sendIntent = Intent()
                    sendIntent.action = Intent.ACTION_SEND

                    // The message text is strDescription alone.
                    val sourceString = "$strDescription"
                    sendIntent.putExtra(Intent.EXTRA_TEXT, sourceString)
                    sendIntent.type = "text/plain"

                    if (isWhatapps) {
                        var mobileNo = mobNo
                        try {
                            // Adds "+91" only when the number does not already contain it
                            // anywhere. For example, "9876543210" becomes "+919876543210", while
                            // "+919876543210" is kept as it is.
                            mobileNo = if (mobileNo != null && !mobileNo.contains("+91")) {
                                "+91$mobileNo"
                            } else {
                                mobileNo
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()

                        }

                        // When the package is installed, an api.whatsapp.com send URL with the
                        // phone and the encoded text is opened, and only if some activity resolves
                        // it. When it is not installed, a toast is shown and the market page
                        // opens.
                        val isWhatsappInstalled = whatsappInstalledOrNot("com.whatsapp", context = context)
                        if (isWhatsappInstalled) {
                            val packageManager: PackageManager = context.packageManager
                            val i = Intent(Intent.ACTION_VIEW)
                            var url: String? = null
                            try {
                                // URLEncoder turns spaces into "+" and newlines into %0A, so "hi
                                // there" becomes "hi+there".
                                url = ("https://api.whatsapp.com/send?phone=" + mobileNo
                                        + "&text=" + URLEncoder.encode(sourceString, "UTF-8"))
                            } catch (e: UnsupportedEncodingException) {
                                e.printStackTrace()

                            }

                            i.setPackage("com.whatsapp")
                            i.data = Uri.parse(url)
                            if (i.resolveActivity(packageManager) != null) {
                                context.startActivity(i)
                            }

                        } else {
                            val uri = Uri.parse("market://details?id=com.whatsapp")
                            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                            Toast.makeText(context, "WhatsApp not Installed", Toast.LENGTH_SHORT).show()
                            context.startActivity(goToMarket)
                        }

                    } else {
                        // This branch applies the same prefix rule and dismisses dialog only after
                        // startActivity returns without throwing, so the dialog stays open if
                        // starting fails; the other branch leaves it open.
                        if (mobNo != null) {
                            var mobileNo = mobNo

                            try {
                                mobileNo = if (mobileNo != null && !mobileNo.contains("+91")) {
                                    "+91$mobileNo"
                                } else {
                                    mobileNo
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()

                            }

                            val uri = Uri.parse("sms:$mobileNo")

                            try {
                                val it = Intent(Intent.ACTION_VIEW, uri)
                                it.putExtra("sms_body", sourceString)
                                context.startActivity(it)
                                dialog.dismiss()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                } else {
                    // On failure the user sees only this toast, and dialog stays open.
                    showToast(context, "Unable to create link")
                }
    }


    /**
     * getPackageInfo throws NameNotFoundException for a missing package, which becomes false; any
     * other exception passes up to the caller.
     */
    private fun whatsappInstalledOrNot(uri: String, context: Context): Boolean {
        val pm: PackageManager = context.getPackageManager()
        var app_installed: Boolean
        app_installed = try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
        return app_installed
    }


    /**
     * Formats the current time in the Asia/Calcutta zone as day/month/year with a 12-hour hour (01
     * to 12), minutes and an AM/PM marker in the default locale. Returns an empty string if
     * formatting throws.
     */
    @JvmStatic
    fun getCreatedDate(): String {

        var strFinalDate = ""
        try {
            val dateFormat = SimpleDateFormat("dd/MM/yyyy hh:mm a")
            dateFormat.timeZone = TimeZone.getTimeZone("Asia/Calcutta")

            val calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Calcutta"))
            strFinalDate = dateFormat.format(calendar.time)
        } catch (e: Exception) {

            e.printStackTrace()
        }

        return strFinalDate
    }

    /**
     * Null or empty input returns false before the matcher runs. Otherwise the whole sequence must
     * match Patterns.EMAIL_ADDRESS, so leading or trailing spaces make it fail.
     */
    fun isValidEmail(target: CharSequence?): Boolean {
        return if (TextUtils.isEmpty(target)) {
            false
        } else {
            Patterns.EMAIL_ADDRESS.matcher(target as CharSequence).matches()
        }
    }

    /**
     * A null or empty number returns null without a query. The number is encoded so that
     * characters such as "+" and spaces survive in the URI path. When several contacts match, the
     * loop keeps the _ID of the last row. The result is null when nothing matches or the query
     * returns no cursor.
     */
    @JvmStatic
    fun contactIdByPhoneNumber(ctx: Context, phoneNumber: String?): String? {
        var contactId: String? = null
        if (phoneNumber != null && phoneNumber.length > 0) {
            val contentResolver = ctx.contentResolver
            val uri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNumber)
            )
            val projection = arrayOf(ContactsContract.PhoneLookup._ID)
            val cursor = contentResolver.query(uri, projection, null, null, null)
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    contactId = cursor.getString(
                        cursor.getColumnIndexOrThrow(
                            ContactsContract.PhoneLookup._ID
                        )
                    )
                }
                cursor.close()
            }
        }
        return contactId
    }

    /**
     * Finds rows by _ID and deletes each through its lookup-key URI, which still reaches the
     * contact if its row id has changed. An error on one row is printed and the loop goes on; the
     * cursor is closed afterwards. An unknown id deletes nothing.
     */
    @JvmStatic
    fun deleteContact(context: Context, localContactId: String) {
        val cr: ContentResolver = context.getContentResolver()
        val cur: Cursor? = cr.query(
            ContactsContract.Contacts.CONTENT_URI, null,
            ContactsContract.Contacts._ID + " = ? ", arrayOf(localContactId), null
        )
        if (cur != null) {
            if (cur.getCount() > 0) {
                while (cur.moveToNext()) {
                    try {
                        val lookupKey = cur.getString(
                            cur.getColumnIndex(
                                ContactsContract.Contacts.LOOKUP_KEY
                            )
                        )
                        val uri = Uri.withAppendedPath(
                            ContactsContract.Contacts.CONTENT_LOOKUP_URI,
                            lookupKey
                        )
                        cr.delete(uri, null, null)
                    } catch (e: java.lang.Exception) {
                        println(e.stackTrace)
                    }
                }
            }
        }

        if (cur != null) {
            cur.close()
        }
    }

    /**
     * Unlike hideSoftKeyboard, this uses the given view's window token, so it needs no focused
     * view, and it does not catch exceptions.
     */
    @JvmStatic
    fun hideKeyboardFrom(context: Context, view: View) {
        val imm =
            context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }


    /**
     * for Marsh Mello
     */
    fun hasPermissions(context: Context?, vararg permissions: String?): Boolean {
        // Below API 23 there are no runtime permissions, and a null context skips the check too,
        // so both cases return true. Otherwise the method returns false at the first permission
        // not granted. An empty list returns true, and a null entry throws at the !!.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null) {
            for (permission in permissions) {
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
}
