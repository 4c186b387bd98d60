/*
 * Signs a user in with email and password, then turns the returned profile into a vCard QR code
 * and caches the profile, the QR image and the country list on the device. onCreate fills the form
 * from the REMEMBER_ME preferences and wires the submit button to isValid and then
 * CallingLoginAPI. On a 200 login response the callback marks the user as logged in, starts the
 * country-code request, builds the QR code through generateQRCode, saves the scan URL header,
 * updates or clears the remembered credentials and opens HomeMainActivity. Both network calls are
 * Retrofit enqueue callbacks, so the country list may arrive after the home screen has already
 * started.
 */
package com.norrolio.reachmePlus.vcard.Activities

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Base64
import android.util.Log
import android.view.Window
import android.view.WindowManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.snackbar.Snackbar
import com.google.gson.Gson
import com.norrolio.reachmePlus.vcard.Model.ContactDetails
import com.norrolio.reachmePlus.vcard.Model.CountriesCodeResponse
import com.norrolio.reachmePlus.vcard.Model.ForceUpdateReq
import com.norrolio.reachmePlus.vcard.Model.LoginRes
import com.norrolio.reachmePlus.vcard.R
import com.norrolio.reachmePlus.vcard.Utility.MyUtils
import com.norrolio.reachmePlus.vcard.Utility.VcardBuilder
import com.norrolio.reachmePlus.vcard.database.DatabaseHelper
import com.norrolio.reachmePlus.vcard.network.ApiClient
import com.norrolio.reachmePlus.vcard.network.ApiInterface

import java.io.ByteArrayOutputStream
import java.util.Collections

import net.glxn.qrgen.android.QRCode

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class NewMobileEntryActivity : AppCompatActivity() {
    /**
     * Set to this activity in onCreate and dereferenced with !! in the callbacks, so every network
     * method depends on onCreate having run first.
     */
    var mcontext: Context? = null
    /**
     * Holds the same instance as mcontext; ApiClient.newClient and savePref take it where an
     * Activity is passed.
     */
    lateinit var activity: Activity
    private var db: DatabaseHelper? = null
    var linear_view: LinearLayout? = null
    var linSubmit: LinearLayout? = null
    var edt_email: EditText? = null
    var edt_password: EditText? = null
    var chb_remember: CheckBox? = null
    /**
     * Set to true only when a 200 country response carries a non-null list.
     */
    var isCountryListLoaded = false


    /**
     * Assigned in generateQRCode before storeBitmap reads it; calling storeBitmap earlier would
     * throw because the lateinit is still unset.
     */
    lateinit var lBitmap1: Bitmap
    /**
     * Written to QRCODE_INFO only when non-null.
     */
    var photoUri: Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.mobileno_entry_activity)
        linSubmit = findViewById(R.id.linSubmit)
        edt_email = findViewById(R.id.edt_email)
        edt_password = findViewById(R.id.edt_password)
        chb_remember = findViewById(R.id.check_remember)
        linear_view = findViewById(R.id.linear_view)
        db = DatabaseHelper(this)
        mcontext = this
        activity = this
        // getString falls back to an empty string, so a first launch shows blank fields instead of
        // the text "null".
        try {
            val pref =
                mcontext!!.getSharedPreferences("REMEMBER_ME", Activity.MODE_PRIVATE)
            edt_email!!.setText(pref.getString("USERID", ""))
            edt_password!!.setText(pref.getString("PASSWORD", ""))
        } catch (e: Exception) {
            e.printStackTrace()
        }


        edt_password!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {}
        })

        // A tap with invalid input sends no request; isValid shows the error on the field itself.
        linSubmit!!.setOnClickListener {
            if (isValid()) {
                CallingLoginAPI()
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure, so only one field gets focus and an error
     * per tap; an empty email fails the first check before the format check in MyUtils is reached.
     */
    fun isValid(): Boolean {
        if (TextUtils.isEmpty(edt_email!!.text.toString())) {
            edt_email!!.requestFocus()
            edt_email!!.setError("Please enter a valid email")
            return false;
        }

        if (!MyUtils.isValidEmailID(edt_email!!.text.toString())) {
            edt_email!!.requestFocus()
            edt_email!!.setError("Please enter a valid email")
            return false;
        }

        if (TextUtils.isEmpty(edt_password!!.text.toString())) {
            edt_password!!.requestFocus()
            edt_password!!.setError("Please enter a valid password")
            return false;
        }

        return true
    }

    private fun CallingLoginAPI() {
        try {
            // Made non-cancelable so the user cannot trigger a second login while this one is
            // pending; each exit path of the callback dismisses it.
            val pd = ProgressDialog(this)
            pd.setCancelable(false)
            pd.setMessage("Please Wait...")
            pd.setCancelable(false)
            pd.show()
            // ANDROID_ID is sent as the device id with every request from this screen.
            val deviceid = Settings.Secure.getString(mcontext!!.getContentResolver(),
                Settings.Secure.ANDROID_ID)
            val retrofit = ApiClient.newClient(activity)!!
            val api = retrofit.create(ApiInterface::class.java)
            // The same request type serves several endpoints; mode selects the operation, LOGIN
            // here and ISD in getCountryCodeDetails.
            val objLoginReq = ForceUpdateReq()
            objLoginReq.mode = "LOGIN"
            objLoginReq.deviceid = deviceid
            objLoginReq.devicetype = "android"
            objLoginReq.email = edt_email!!.text.toString().trim()
            objLoginReq.password = edt_password!!.text.toString()
            val addResCall = api.login(objLoginReq)!!
            addResCall.enqueue(object : Callback<LoginRes?> {
                override fun onResponse(call: Call<LoginRes?>, response: Response<LoginRes?>) {
                    // Only exactly 200 counts as success; any other status, including other 2xx
                    // codes, is reported as a wrong email or password.
                    if (response.code() == 200) {
                        val objLoginRes = response.body()
                        MyUtils.savePref(this@NewMobileEntryActivity, resources.getString(R.string.sharedpreference_is_user_logged_in),"true")
                        MyUtils.savePref(this@NewMobileEntryActivity, resources.getString(R.string.sharedpreference_isLoggedInFirstTime),"false")
                        // Fired before the QR work and not awaited; its result lands in
                        // preferences whenever its own callback runs.
                        getCountryCodeDetails()
                        generateQRCode(objLoginRes!!)
                        MyUtils.savePref(
                            activity,
                            resources.getString(R.string.sharedpreference_CARDSCANAPI),
                            (Gson().toJson(response.headers()["scanurl"]))
                                .replace("\"", "").replace("\\u003d", "=")
                                .replace("\\u0026", "&").replace("%2F", "/")
                        )
                        Log.e(
                            "login_scan_url", (Gson().toJson(response.headers()["scanurl"]))
                            .replace("\"", "").replace("\\u003d", "=").replace("\\u0026", "&")
                            .replace("%2F", "/")
                        )
                        // The checkbox is read at response time, not at submit time, so unticking
                        // it while the request is pending clears the stored credentials.
                        if (chb_remember!!.isChecked) {
                            val editor =
                                mcontext!!.getSharedPreferences("REMEMBER_ME", Activity.MODE_PRIVATE)
                                    .edit()
                            editor.putString("USERID", edt_email!!.text.toString())
                            editor.putString("PASSWORD", edt_password!!.text.toString())
                            editor.apply()
                        } else {
                            // Both keys are removed together so a later onCreate never fills in
                            // one field without the other.
                            mcontext!!.getSharedPreferences("REMEMBER_ME", Activity.MODE_PRIVATE)
                                .edit()
                                .remove("USERID")
                                .remove("PASSWORD")
                                .apply()
                        }

                        pd.dismiss()
                        val intent = Intent(this@NewMobileEntryActivity, HomeMainActivity::class.java)
                        startActivity(intent)
                    } else {
                        pd.dismiss()
                        val snackbar = Snackbar.make(
                            linear_view!!,
                            "Invalid email or password.",
                            Snackbar.LENGTH_SHORT
                        )
                        snackbar.show()
                    }
                }

                // A transport failure shows the same message as a rejected login, so the user
                // cannot tell the two apart.
                override fun onFailure(call: Call<LoginRes?>, t: Throwable) {
                    t.printStackTrace()
                    pd.dismiss()
                    val snackbar = Snackbar.make(
                        linear_view!!,
                        "Invalid email or password.",
                        Snackbar.LENGTH_SHORT
                    )
                    snackbar.show()
                }

            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds a vCard from the login profile, encodes it as a QR bitmap and saves the result in
     * three places: the Bitmap preferences, the database through insertMyQRDetails, and the
     * QRCODE_INFO preferences.
     */
    fun generateQRCode(item: LoginRes) {
        val mobile_no = item.getMobilephone()
        // Trims, then drops every non-digit; for example (555) 123-4567 becomes 5551234567.
        val digits_only = mobile_no.trim { it <= ' ' }.replace(Regex("[^0-9]"), "")
        val replace_digits = digits_only.replace("(", "").replace(")", "").replace("-", "")
            .replace(" ", "")
        val full_name = item.getFullname()
        val user_id = item.getId()
        val first_name = item.getFirstname()
        val last_name = item.getLastname()
        val strEmail = item.getEmail()
        val strCountry = item.getCountry()
        val strCountryCode = item.getCountryCode()
        val strStreet = item.getStreet()
        val strCity = item.getCity()
        val strState = item.getState()
        val strZip = item.getZip()
        val company = item.getCompany()
        val designation = item.getDesignation()
        val user_type = item.getType()

        // The work number is the country code, a space, then the digits, for example +1
        // 5551234567; the same string is passed on to storeUserQRCodeInfo.
        val builder = VcardBuilder.Builder()
            .setMob_work(strCountryCode + " " + replace_digits)
            .setFirstName(first_name.trim { it <= ' ' })
            .setLastName(last_name.trim { it <= ' ' })
            .setEmail(strEmail)
            .setOrganization(company)
            .setTitle(designation)
            .setStreet(strStreet)
            .setCity(strCity)
            .setState(strState)
            .setZipcode(strZip)
            .setCountry(strCountry)
            .setId(user_id)
            .setType(user_type)

        val vcard: String = builder.build()

        Log.d(
            "qr_code_gen",
            "$first_name, $last_name, $strEmail, $strCountry, $strCountryCode $mobile_no, $user_id"
        )
        // QRGen renders the vCard text at the requested 350 by 350 size.
        lBitmap1 = QRCode.from(vcard).withSize(350, 350).bitmap()
        val topcutoff = 0
        val bottomcutoff = 0
        val rightcutoff = 0
        val leftcutoff = 0
        // The new size is the old size minus the cutoffs on both sides; with every cutoff at zero
        // a 350 by 350 image keeps that size and createBitmap copies the whole image.
        val newheight = lBitmap1.height - topcutoff - bottomcutoff
        val newwidth = lBitmap1.width - leftcutoff - rightcutoff
        lBitmap1 = Bitmap.createBitmap(lBitmap1, leftcutoff, topcutoff, newwidth, newheight)
        storeBitmap()

        val myQrDetails = ContactDetails()
        // Stores the bare digits without the country code, next to the full vCard text.
        myQrDetails.myQrMobileNo = replace_digits
        myQrDetails.myQrDetails = vcard
        db!!.insertMyQRDetails(myQrDetails)


        storeUserQRCodeInfo(
            first_name.trim { it <= ' ' },
            strCountryCode + " " + replace_digits,
            strCountryCode,
            user_id,
            user_type,
            full_name)
    }

    /**
     * Compresses to WEBP at quality 100 and Base64-encodes the bytes; Base64.DEFAULT inserts line
     * breaks, so a reader must decode with a flag set that accepts them.
     */
    fun BitMapToString(bitmap: Bitmap?): String {
        val baos = ByteArrayOutputStream()
        bitmap!!.compress(Bitmap.CompressFormat.WEBP, 100, baos)
        val b = baos.toByteArray()
        val temp = Base64.encodeToString(b, Base64.DEFAULT)
        return temp
    }

    // Storing the Bitmap as a SharedPreference
    fun storeBitmap() {
        val previews = getSharedPreferences("Bitmap", MODE_PRIVATE)
        val editor = previews.edit()
        editor.putString("bitmap", BitMapToString(lBitmap1))
        // commit writes synchronously, so the stored image is on disk before the database insert
        // that follows.
        editor.commit()
    }

    /**
     * Writes the profile fields the app keeps for its own QR card; name gets the trimmed first
     * name while full_name keeps the server's full name.
     */
    fun storeUserQRCodeInfo(
        name: String?,
        mobileNo: String,
        countryCode: String,
        userId: String,
        type: String,
        fullName: String) {
        // Strips parentheses and dashes but keeps the space after the country code, so +1
        // 5551234567 is stored unchanged.
        val replacedMobileNo = mobileNo.replace("(", "").replace(")", "").replace("-", "")
        val previews = getSharedPreferences("QRCODE_INFO", MODE_PRIVATE)
        val editor = previews.edit()
        editor.putString("name", name)
        editor.putString("full_name", fullName)
        editor.putString("phone", replacedMobileNo)
        editor.putString("country_code", countryCode)
        editor.putString("userId", userId)
        editor.putString("userType", type)
        // With a null photoUri the key is left untouched, so any value from an earlier save stays
        // in place.
        if (photoUri != null) {
            editor.putString("photoUri", photoUri.toString())
        }
        editor.commit()
    }

    /**
     * Fetches the ISD country list and caches it sorted by name; a failure is only logged, so the
     * flag and the cached list keep their earlier state.
     */
    private fun getCountryCodeDetails() {
        try {
            val deviceid: String = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
            val api = ApiClient.newClient(this)!!.create(ApiInterface::class.java)
            val objReq = ForceUpdateReq()
            objReq.mode = "ISD"
            objReq.deviceid = deviceid
            objReq.devicetype = "android"
            // The request sends an empty mobile number with this fixed sender value.
            objReq.mobile = ""
            objReq.sender = "{ } {}"
            val addResCall = api.getCountryCode(objReq)!!
            addResCall.enqueue(object : Callback<CountriesCodeResponse?> {
                override fun onResponse(call: Call<CountriesCodeResponse?>, response: Response<CountriesCodeResponse?>) {
                    if (response.code() == 200) {
                        // A 200 response without a countries list changes nothing and shows no
                        // message.
                        if (response.body()!!.countries != null) {
                            val countryArrayList =
                                response.body()!!.countries as ArrayList<CountriesCodeResponse.Country>

                            //storing country code
                            Collections.sort(countryArrayList) { c1, c2 -> c1.name!!.compareTo(c2.name!!) }
                            MyUtils.savePref(
                                this@NewMobileEntryActivity,
                                "countryArrayList",
                                Gson().toJson(countryArrayList)
                            )
                            // Stored as a string flag next to the JSON so readers can tell that
                            // the cached list is already in name order.
                            MyUtils.savePref(this@NewMobileEntryActivity, "sortedCountryList", "true")
                            isCountryListLoaded = true
                        }
                    } else {
                        // Only a non-200 status produces a toast; the onFailure path below stays
                        // silent.
                        Toast.makeText(
                            this@NewMobileEntryActivity,
                            resources.getString(R.string.unable_to_process_your_request),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                override fun onFailure(call: Call<CountriesCodeResponse?>, t: Throwable) {
                    t.printStackTrace()
                }

            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
