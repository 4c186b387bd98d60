/*
 * Runs the launch screen: it checks the contacts permissions, asks for the app's runtime
 * permissions and then routes to either the mobile-entry screen or the home screen. When the read
 * and write contacts permissions are not both granted, a non-cancelable disclosure dialog is shown
 * first, and its yes/no callbacks either start the permission request or close the screen. A
 * successful grant leads to callNextScreen, which after a delay seeds first-launch preferences and
 * reads the login flag from shared preferences. For a logged-in user with no cached country list,
 * it starts an asynchronous country-code fetch that caches the sorted list. The class also holds
 * helpers that build a vCard QR bitmap and store it in preferences, and that turn a Firebase
 * dynamic link into card data for the home screen.
 */
package com.norrolio.reachmePlus.vcard.Activities

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.util.Base64
import android.util.Log
import android.view.Window
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.TedPermission
import com.norrolio.reachmePlus.vcard.Model.CardInformation
import com.norrolio.reachmePlus.vcard.Model.ContactDetails
import com.norrolio.reachmePlus.vcard.Model.CountriesCodeResponse
import com.norrolio.reachmePlus.vcard.Model.ForceUpdateReq
import com.norrolio.reachmePlus.vcard.R
import com.norrolio.reachmePlus.vcard.Utility.MyUtils
import com.norrolio.reachmePlus.vcard.Utility.PrefManager
import com.norrolio.reachmePlus.vcard.Utility.VcardBuilder
import com.norrolio.reachmePlus.vcard.database.DatabaseHelper
import com.norrolio.reachmePlus.vcard.fragments.ProminentDisclosureFragment
import com.norrolio.reachmePlus.vcard.network.ApiClient
import com.norrolio.reachmePlus.vcard.network.ApiInterface

import java.io.ByteArrayOutputStream
import java.io.Serializable
import java.util.Collections

import net.glxn.qrgen.android.QRCode

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Acts as the listener for ProminentDisclosureFragment, so the dialog's buttons call back into
 * onYesBtnClick and onNoBtnClick.
 */
class SplashScreenActivity : AppCompatActivity(),ProminentDisclosureFragment.GetDialogListener {
    /**
     * storeUserQRCodeInfo saves this value only when it is non-null.
     */
    var photoUri: Uri? = null
    private var db: DatabaseHelper? = null
    /**
     * Must be assigned before storeBitmap runs, or reading it throws
     * UninitializedPropertyAccessException; generateQRCode assigns it before calling storeBitmap.
     */
    lateinit var lBitmap1: Bitmap
    lateinit var firebaseAnalytics : FirebaseAnalytics
    /**
     * Set to true only inside the asynchronous country-list callback, so it stays false until a
     * 200 response with a non-null list arrives.
     */
    var isCountryListLoaded = false
    /**
     * Initialised inside the delayed runnable in callNextScreen, not in onCreate.
     */
    lateinit var prefManager: PrefManager
    var PERMISSION_ALL = 1

    /**
     * Assigned only on the branch where the contacts permissions are missing; the button callbacks
     * check isDialogShowing before they touch it, so they never read it while it is uninitialised.
     */
    lateinit var sureToLogoutDialog: ProminentDisclosureFragment
    var isDialogShowing = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_splash_screen)
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        db = DatabaseHelper(this)

        // Only READ_CONTACTS and WRITE_CONTACTS decide whether the disclosure is shown; once both
        // are granted, the full TedPermission request runs straight away.
        if (!checkPermission()) {
            val fm = supportFragmentManager
            sureToLogoutDialog = ProminentDisclosureFragment(this)
            sureToLogoutDialog.show(fm, "Prominent Disclosure")
            // With the dialog non-cancelable, Back or an outside tap cannot close it, so the user
            // must choose one of the two buttons that drive the next step.
            sureToLogoutDialog.setCancelable(false)
            isDialogShowing = true
        } else {
            giveRuntimePermission()
        }
    }

    /**
     * Returns true only when both contacts permissions are granted; one denial is enough to return
     * false.
     */
    private fun checkPermission(): Boolean {
        val result = ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.READ_CONTACTS)
        val result1 = ContextCompat.checkSelfPermission(applicationContext, Manifest.permission.WRITE_CONTACTS)
        return result == PackageManager.PERMISSION_GRANTED && result1 == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Defers routing by delay milliseconds (1000 from both callers) through a Handler bound to the
     * calling thread's Looper.
     */
    fun callNextScreen(delay: Int) {
        Handler().postDelayed({
            prefManager = PrefManager(this)
            // An empty tooltip flag marks a first launch, and four tooltip and popup flags are
            // then seeded with "0".
            if (prefManager.isTooltipFirstTimeLaunch().isEmpty()) {
                prefManager.setToolTipsFirstTimeLaunch("0")
                prefManager.setScanDocumentPopup("0")
                prefManager.setScanDocumentPopupScanner("0")
                prefManager.setBarcodeTooltipFirstTime("0")
            }
            // The login flag is stored as a string and defaults to "false" when it is missing; any
            // value other than exactly "false" takes the logged-in branch.
            val isLoggedIn = MyUtils.getPref(
                this,
                resources.getString(R.string.sharedpreference_is_user_logged_in), "false"
            )
            if (isLoggedIn == "false") {
                val i = Intent(this, NewMobileEntryActivity::class.java)
                // NEW_TASK together with CLEAR_TASK empties the back stack, so Back from the next
                // screen does not return here.
                i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(i)
                finish()
            } else {
                // When no list is cached, the default "" reaches Gson, which returns null for
                // empty input, and that null triggers the fetch below.
                val countryArrayList1 = Gson().fromJson<ArrayList<CountriesCodeResponse.Country?>>(
                    MyUtils.getPref(this, "countryArrayList", ""),
                    object : TypeToken<List<CountriesCodeResponse.Country?>?>() {}.type
                )

                // The fetch is enqueued and not awaited, so HomeMainActivity starts before the
                // country list arrives.
                if (countryArrayList1 == null) getCountryCodeDetails()
                val i = Intent(this, HomeMainActivity::class.java)
                i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(i)
                finish()
            }
        }, delay.toLong())
    }

    /**
     * Builds a vCard from fixed literal values, renders it as a QR bitmap, stores the bitmap and
     * the contact details, then opens the home screen.
     */
    fun generateQRCode() {
        val mobile_no = "9998887770"
        // Trims, then drops every non-digit; for example "(999) 888-7770" becomes "9998887770".
        var primaryMobile = mobile_no.trim { it <= ' ' }.replace("[^0-9]".toRegex(), "")
        primaryMobile = primaryMobile.replace("(", "").replace(")", "").replace("-", "").replace(" ", "")
        val country_code = "91"
        val first_name = "Android"
        val last_name = "Developer"
        val strEmail = "android@vendor.example"
        val strCountry = "India"

        // The work mobile is the country code, a space and the digits, e.g. "91 9998887770"; the
        // address and organisation fields are passed as empty strings.
        val QRData = VcardBuilder.Builder()
            .setMob_work("$country_code $primaryMobile")
            .setFirstName(first_name.trim { it <= ' ' })
            .setLastName(last_name.trim { it <= ' ' })
            .setEmail(strEmail)
            .setOrganization("")
            .setTitle("")
            .setStreet("")
            .setCity("")
            .setState("")
            .setZipcode("")
            .setCountry(strCountry)
            .build()

        // QRGen encodes the vCard text into a bitmap requested at 350 by 350.
        lBitmap1 = QRCode.from(QRData)
            .withSize(350, 350)
            .bitmap()

        val topcutoff = 0

        // Each size loses the cut-off twice, once per side; with topcutoff 0 a 350-pixel side
        // stays 350, so the crop keeps the whole image.
        val temp_height = lBitmap1.height - topcutoff - topcutoff
        val temp_width = lBitmap1.width - topcutoff - topcutoff

        // Crops the QR code by the cut-off margin on every side
        lBitmap1 = Bitmap.createBitmap(lBitmap1, topcutoff, topcutoff, temp_width, temp_height)

        // Must follow the crop, because storeBitmap serialises whatever lBitmap1 holds at this
        // point.
        storeBitmap()

        val myQrDetails = ContactDetails()
        myQrDetails.myQrMobileNo = primaryMobile
        myQrDetails.myQrDetails = QRData
        // db is created in onCreate, so this method depends on onCreate having run first, or the
        // !! throws.
        db!!.insertMyQRDetails(myQrDetails)
        storeUserQRCodeInfo(first_name.trim { it <= ' ' }, primaryMobile)

        val i = Intent(this, HomeMainActivity::class.java)
        i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(i)
        finish()
    }

    /**
     * Encodes the bitmap as WEBP at quality 100 and returns it as Base64 text; Base64.DEFAULT
     * wraps the output with line breaks, and a null bitmap throws at the !!.
     */
    fun BitMapToString(bitmap: Bitmap?): String {
        val baos = ByteArrayOutputStream()
        bitmap!!.compress(Bitmap.CompressFormat.WEBP, 100, baos)
        val b = baos.toByteArray()
        return Base64.encodeToString(b, Base64.DEFAULT)
    }

    fun storeBitmap() {
        val sharedPreferences = getSharedPreferences("Bitmap", MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putString("bitmap", BitMapToString(lBitmap1))
        // commit writes synchronously, so the encoded bitmap is persisted before generateQRCode
        // moves to the next screen.
        editor.commit()
    }

    /**
     * Strips brackets, dashes and spaces from the number before saving it under "phone" in the
     * QRCODE_INFO preferences.
     */
    fun storeUserQRCodeInfo(name: String?, mobileNo: String) {
        val mobile_no = mobileNo.replace("(", "").replace(")", "").replace("-", "").replace(" ", "")
        val sharedPreferences = getSharedPreferences("QRCODE_INFO", MODE_PRIVATE)
        val editor = sharedPreferences.edit()
        editor.putString("name", name)
        editor.putString("phone", mobile_no)
        // No key is removed, so when photoUri is null any photoUri saved earlier stays in place.
        if (photoUri != null) editor.putString("photoUri", photoUri.toString())
        Toast.makeText(this, "QR Code Updated", Toast.LENGTH_SHORT).show()
        editor.commit()
    }

    /**
     * Requests eight permissions through TedPermission; a full grant moves on after 1000 ms, and
     * any denial shows the denied list and closes this screen.
     */
    fun giveRuntimePermission() {
        val permissionListener: PermissionListener = object : PermissionListener {
            override fun onPermissionGranted() {
                callNextScreen(1000)
            }

            override fun onPermissionDenied(deniedPermissions: ArrayList<String>) {
                // trimIndent gives a two-line toast: the localised denial text, then the list of
                // denied permission names.
                Toast.makeText(
                    this@SplashScreenActivity, """
     ${getString(R.string.Permission_Denied)}
     $deniedPermissions
     """.trimIndent(), Toast.LENGTH_SHORT
                ).show()

                finish()
            }
        }
        TedPermission.with(this)
            .setPermissionListener(permissionListener)
            .setRationaleMessage(getString(R.string.Please_give_permission_for_app_functionality))
            .setDeniedMessage(
                """
                    ${getString(R.string.If_you_reject_permission_you_can_not_use_this_service)}
                    ${getString(R.string.Please_turn_on_permissions_at)}
                    """.trimIndent()
            )
            .setGotoSettingButtonText(getString(R.string.settings))
            .setPermissions(
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.GET_ACCOUNTS,
                Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.WRITE_CALENDAR,
                Manifest.permission.READ_CALENDAR,
                Manifest.permission.CALL_PHONE
            )
            .check()
    }

    /**
     * Asks the server for ISD country codes, identifying the device by its ANDROID_ID, and caches
     * the sorted result as JSON under "countryArrayList".
     */
    private fun getCountryCodeDetails() {
        try {
            val deviceId: String =
                Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
            val apiInterface = ApiClient.newClient(this)!!.create(ApiInterface::class.java)
            val params = ForceUpdateReq()
            params.mode = "ISD"
            params.deviceid = deviceId
            params.devicetype = "android"
            params.mobile = ""
            params.sender = "{ } {}"
            val commonResponseCall = apiInterface.getCountryCode(params)
            // The outer try covers only building and enqueueing the call; exceptions thrown inside
            // these callbacks are not caught by it.
            commonResponseCall!!.enqueue(object : Callback<CountriesCodeResponse> {
                override fun onResponse(
                    call: Call<CountriesCodeResponse>,
                    response: Response<CountriesCodeResponse>
                ) {
                    // Only HTTP 200 is treated as success; any other status shows a generic toast,
                    // and a transport failure only prints the stack trace.
                    if (response.code() == 200) {
                        if (response.body()!!.countries != null) {
                            val countryArrayList = response.body()!!.countries as ArrayList<CountriesCodeResponse.Country>
                            // String.compareTo is case-sensitive, so uppercase names sort before
                            // lowercase ones; "Zambia" comes before "albania".
                            Collections.sort(
                                countryArrayList
                            ) { s1, s2 -> s1.name!!.compareTo(s2.name!!) }
                            MyUtils.savePref(
                                this@SplashScreenActivity,
                                "countryArrayList",
                                Gson().toJson(countryArrayList)
                            )
                            // Written together with the list, this flag records that the cached
                            // list is already sorted by name.
                            MyUtils.savePref(
                                this@SplashScreenActivity,
                                "sortedCountryList",
                                "true"
                            )
                            isCountryListLoaded = true
                        }
                    } else {
                        Toast.makeText(
                            this@SplashScreenActivity, this@SplashScreenActivity.resources.getString(
                                R.string.unable_to_process_your_request
                            ), Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                override fun onFailure(call: Call<CountriesCodeResponse>, t: Throwable) {
                    t.printStackTrace()
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Empty grantResults, as for an interrupted request, counts as a failure, as does any single
     * denial.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        var allSuccess = true
        if (grantResults.isEmpty()) {
            allSuccess = false
        }
        for (result in grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                allSuccess = false
            }
        }

        if (allSuccess) {
            callNextScreen(1000)
        } else {
            // finishAffinity closes this activity and the activities below it with the same
            // affinity, instead of only this screen.
            finishAffinity()
        }
    }

    /**
     * Reads the Firebase dynamic link from the launch intent and, for a contact link, forwards the
     * parsed card to HomeMainActivity as JSON.
     */
    private fun initShareData() {
        try {
            val activity: SplashScreenActivity = this
            FirebaseDynamicLinks.getInstance()
                .getDynamicLink(intent)
                .addOnSuccessListener(this) { pendingDynamicLinkData ->
                    try {
                        if (pendingDynamicLinkData != null) {
                            val deepLink: Uri?
                            deepLink = pendingDynamicLinkData.link

                            var strDeeplink = deepLink.toString()
                            // Turns the encoded "?" back into a literal and every "%20" and "+"
                            // into a space; "contact%3FuserFName=Ab%20Cd" becomes
                            // "contact?userFName=Ab Cd".
                            strDeeplink = strDeeplink.replace("%3F", "?")
                            strDeeplink = strDeeplink.replace("%20", "+")
                                .replace("+", " ")
                            if (strDeeplink.lowercase().contains("contact")) {
                                var cardInformation = CardInformation()
                                Log.e("deepLink", deepLink.toString())
                                val splited = strDeeplink.split("/".toRegex()).toTypedArray()

                                // Replacing "contact?" with "&" puts a separator before the first
                                // field, so splitting on "&" yields an empty first item and then
                                // the key=value pairs.
                                val removeContact = splited[3].replace("contact?", "&")

                                val getAllData = removeContact.split("&".toRegex()).toTypedArray()

                                // Each pair is matched by case-sensitive substring checks in this
                                // order, and only the first matching branch handles it.
                                for (i in getAllData.indices) {
                                    if (getAllData[i].contains("userFName")) {
                                        // Index 1 is the text after the first "="; a pair with no
                                        // "=" throws here, and for the name and mobile fields that
                                        // reaches the outer catch, which opens a plain home
                                        // screen.
                                        val fname = getAllData[i].split("=".toRegex()).toTypedArray()[1].replace("+", " ").trim { it <= ' ' }
                                        cardInformation.name = fname
                                    } else if (getAllData[i].contains("userLName")) {
                                        val lname = getAllData[i].split("=".toRegex()).toTypedArray()[1].replace("+", " ").trim { it <= ' ' }
                                        // The last name is appended after a space to whatever name
                                        // already holds, so the first name has to be read before
                                        // it.
                                        cardInformation.name = cardInformation.name + " " +  lname
                                    } else if (getAllData[i].contains("mobileNo")) {
                                        val mobileno = getAllData[i].split("=".toRegex()).toTypedArray()[1].replace("+", " ").trim { it <= ' ' }
                                        cardInformation.phones = mobileno
                                    } else if (getAllData[i].contains("email")) {
                                        try {
                                            // The email, organisation, designation and address
                                            // fields each have their own try, so a malformed pair
                                            // skips only that field.
                                            val email = getAllData[i].split("=".toRegex()).toTypedArray()[1].replace("+", " ").trim { it <= ' ' }
                                            cardInformation.email = email
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                    } else if (getAllData[i].contains("Org")) {
                                        try {
                                            val org = getAllData[i].split("=".toRegex()).toTypedArray()[1].replace("+", " ").trim { it <= ' ' }
                                            cardInformation.organisation = org
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                    } else if (getAllData[i].contains("Desi")) {
                                        try {
                                            val designation = getAllData[i].split("=".toRegex()).toTypedArray()[1].replace("+", " ").trim { it <= ' ' }
                                            cardInformation.designation = designation
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                    } else if (getAllData[i].contains("Addr")) {
                                        try {
                                            val addr = getAllData[i].split("=".toRegex()).toTypedArray()[1].replace("+", " ").trim { it <= ' ' }
                                            addr?.let {
                                                // Removes every literal "null" substring from the
                                                // address before trimming it.
                                                val value = addr.replace("null", "").trim { it <= ' ' }
                                                cardInformation.addresses = value
                                            }
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                    }
                                }

                                // The card is forwarded only when a name was parsed; otherwise a
                                // contact link leaves this screen open.
                                if (cardInformation.name != null) {
                                    val bundle = Bundle()
                                    val strCardInfo = Gson().toJson(cardInformation)
                                    bundle.putSerializable("GetQRData", strCardInfo as Serializable)
                                    val intent = Intent(activity, HomeMainActivity::class.java)
                                    intent.putExtra("GetQRData", strCardInfo)
                                    startActivity(intent)
                                    finish()
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // Any exception during parsing falls back to the home screen without card
                        // data.
                        startActivity(Intent(activity, HomeMainActivity::class.java))
                        finish()
                    }
                }
                .addOnFailureListener(this) { e ->
                    Log.w("", "getDynamicLink:onFailure", e)
                    // When resolving the link fails, the home screen opens after 2000 ms.
                    val handler = Handler()
                    handler.postDelayed({
                        startActivity(Intent(activity, HomeMainActivity::class.java))
                        finish()
                    }, 2000)
                }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Closes the disclosure dialog and this screen without requesting any permission; the
     * isDialogShowing guard makes repeated clicks do nothing.
     */
    override fun onNoBtnClick() {
        if (isDialogShowing) {
            sureToLogoutDialog.dismiss()
            isDialogShowing = false
            finish()
        }
    }

    /**
     * Closes the dialog and moves on to the runtime permission request; the guard keeps the
     * request from starting twice.
     */
    override fun onYesBtnClick() {
        if (isDialogShowing) {
            sureToLogoutDialog.dismiss()
            isDialogShowing = false
            giveRuntimePermission()
        }
    }

    companion object {

        /**
         * Returns true below API 23 or for a null context without checking anything; otherwise it
         * returns false at the first ungranted permission, and true for an empty list.
         */
        fun hasPermissions(context: Context?, vararg permissions: String): Boolean {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null) {
                for (permission in permissions) {
                    if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                        return false
                    }
                }
            }
            return true
        }

    }
}
