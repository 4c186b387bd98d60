/*
 * Runs the email one-time-code screen. On start it fetches the country list in the background and
 * asks the server to generate a code for the email passed in the intent. The returned code is kept
 * in strGetOTP and starts a 60-second countdown, after which the code is cleared and the resend
 * link is shown. When four digits are entered, the server validates them. Moving on to
 * QuickDetailsActivity needs both isOTPVerified and isCountryListLoaded, so whichever of the
 * validate or country callbacks finishes last starts the next screen and calls finishAffinity.
 */
package com.norrolio.reachmePlus.vcard.Activities

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.provider.Settings
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson
import com.norrolio.reachmePlus.vcard.Model.CountriesCodeResponse
import com.norrolio.reachmePlus.vcard.Model.ForceUpdateReq
import com.norrolio.reachmePlus.vcard.Model.OTPErrorResponse
import com.norrolio.reachmePlus.vcard.Model.OTPResponse
import com.norrolio.reachmePlus.vcard.R
import com.norrolio.reachmePlus.vcard.Utility.MyUtils
import com.norrolio.reachmePlus.vcard.Utility.PinEntryEditText
import com.norrolio.reachmePlus.vcard.network.ApiClient
import com.norrolio.reachmePlus.vcard.network.ApiInterface

import java.util.ArrayList
import java.util.Collections

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

class OTPVerificationActivty : AppCompatActivity() {
    var back_relative: RelativeLayout? = null
    var strEmail: String? = null
    var mcontext: Context? = null
    var mobileno_tv: TextView? = null
    var resend_otp_linear: LinearLayout? = null
    var timer_linear: LinearLayout? = null
    var resendotp_time_tv: TextView? = null
    /**
     * Holds the code from the OTPGEN response. Pin entry only checks that it is non-empty, never
     * that it matches; the server does the real check. It is set to empty when the countdown ends,
     * so late entries show a toast instead of a validate call.
     */
    var strGetOTP: String? = null
    /**
     * Together with isOTPVerified, this flag gates navigation, because the validate and
     * country-list responses can arrive in either order.
     */
    var isCountryListLoaded = false
    var isOTPVerified = false
    var txt_otp: PinEntryEditText? = null
    private var countDownTimer: CountDownTimer? = null
    /**
     * Set only when validation succeeds before the country list has loaded, so the country
     * callback can dismiss the still-open dialog.
     */
    private var validateProgressDialog: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.otp_verification_activity)
        // Starts before mcontext is assigned, which is why getCountryCodeDetails reads
        // contentResolver from the activity directly.
        getCountryCodeDetails()
        back_relative = findViewById(R.id.back_relative)
        mobileno_tv = findViewById(R.id.mobileno_tv)
        resend_otp_linear = findViewById(R.id.resend_otp_linear)
        timer_linear = findViewById(R.id.timer_linear)
        resendotp_time_tv = findViewById(R.id.resendotp_time_tv)
        txt_otp = findViewById(R.id.txt_otp)
        mcontext = this@OTPVerificationActivty
        val intent = intent
        // The same "Email" extra is shown in mobileno_tv, sent with every OTP request and
        // forwarded to QuickDetailsActivity.
        strEmail = intent.getStringExtra("Email")
        mobileno_tv!!.text = strEmail
        getOTPDetails()

        if (txt_otp != null) {
            txt_otp!!.setOnPinEnteredListener(object : PinEntryEditText.OnPinEnteredListener {
                override fun onPinEntered(str: CharSequence) {
                    // The listener fires on input; only a full four-digit entry triggers
                    // validation.
                    if (str.length == 4) {
                        if (strGetOTP != null && strGetOTP!!.length != 0) {
                            getOTPVALIDATEDetails()
                        } else {
                            Toast.makeText(mcontext, "OTP provided is either incorrect or expired", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            })
        }

        resend_otp_linear!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Clears the old entry before asking for a new code; a successful response hides
                // this link again and restarts the timer.
                txt_otp!!.setText("")
                getOTPDetails()
            }
        })

        back_relative!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
    }

    /**
     * Runs for Seconds plus one second, ticking each second. For example, 60 gives 61000 ms, and a
     * tick with 45500 ms left shows "in 45 sec". Minutes are split off and then added back, so the
     * text always shows total seconds; it shows three digits at 100 or more.
     */
    fun reverseTimer(Seconds: Int) {
        // Cancelling the previous timer keeps a resend from running two countdowns that both write
        // the label and both fire onFinish.
        countDownTimer?.cancel()
        countDownTimer = object : CountDownTimer(Seconds * 1000 + 1000.toLong(), 1000) {
            override fun onTick(millisUntilFinished: Long) {
                var seconds = (millisUntilFinished / 1000).toInt()
                val i = seconds / 60
                seconds = seconds % 60
                resendotp_time_tv!!.text = "in " + String.format("%02d", i * 60 + seconds) + " sec"
            }

            override fun onFinish() {
                txt_otp!!.setText("")
                // Expiring the stored code makes any later four-digit entry hit the "incorrect or
                // expired" toast.
                strGetOTP = ""
                timer_linear!!.visibility = View.GONE
                resend_otp_linear!!.visibility = View.VISIBLE
            }
        }.start()
    }

    override fun onDestroy() {
        // Stops ticks from touching views after the activity is gone.
        countDownTimer?.cancel()
        super.onDestroy()
    }
    private fun getOTPDetails() {
        try {
            // The dialog blocks the screen until one of the callbacks below dismisses it.
            val progressDialog = ProgressDialog(this)
            progressDialog.setCancelable(false)
            progressDialog.setMessage("Please Wait...")
            progressDialog.setCancelable(false)
            progressDialog.show()
            val deviceId = Settings.Secure.getString(mcontext!!.contentResolver, Settings.Secure.ANDROID_ID)
            val retrofit: Retrofit = ApiClient.newClient(this)
            val apiInterface: ApiInterface = retrofit.create(ApiInterface::class.java)
            val request: ForceUpdateReq = ForceUpdateReq()
            // The mode field picks the server operation; validation uses the same getOTPCode call
            // with "OTPVALIDATE".
            request.mode = "OTPGEN"
            request.deviceid = deviceId
            request.devicetype = "android"
            request.email = strEmail
            request.sender = "{ } {}"
            val commonResponseCall: Call<OTPResponse> = apiInterface.getOTPCode(request)
            commonResponseCall.enqueue(object : Callback<OTPResponse> {
                override fun onResponse(call: Call<OTPResponse>, response: Response<OTPResponse>) {
                    progressDialog.dismiss()
                    // Only a 200 response with a non-null code switches to the timer view. Any
                    // other response just shows a toast and leaves the layout as it was.
                    if (response.code() == 200) {
                        if (response.body()!!.oTP != null) {
                            strGetOTP = response.body()!!.oTP
                            timer_linear!!.visibility = View.VISIBLE
                            resend_otp_linear!!.visibility = View.GONE
                            reverseTimer(60)
                        }else{
                            Toast.makeText(mcontext, resources.getString(R.string.unable_to_process_your_request), Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        Toast.makeText(mcontext, resources.getString(R.string.unable_to_process_your_request), Toast.LENGTH_SHORT).show()
                    }
                }

                // A network failure only closes the dialog, with no message, so the screen stays
                // as it was.
                override fun onFailure(call: Call<OTPResponse>, t: Throwable) {
                    t.printStackTrace()
                    progressDialog.dismiss()
                }
            })
        } catch (e: Exception) {
            // This catch covers only the synchronous setup; exceptions thrown later inside the
            // callbacks are not caught here.
            e.printStackTrace()
        }
    }


    private fun getOTPVALIDATEDetails() {
        try {
            val progressDialog = ProgressDialog(this)
            progressDialog.setCancelable(false)
            progressDialog.setMessage("Please Wait...")
            progressDialog.setCancelable(false)
            progressDialog.show()
            val deviceId = Settings.Secure.getString(mcontext!!.contentResolver, Settings.Secure.ANDROID_ID)
            val retrofit: Retrofit = ApiClient.newClient(this)
            val apiInterface: ApiInterface = retrofit.create(ApiInterface::class.java)
            val request: ForceUpdateReq = ForceUpdateReq()
            request.mode = "OTPVALIDATE"
            request.deviceid = deviceId
            request.devicetype = "android"
            request.email = strEmail
            request.sender = "{ } {}"
            // Sends the four digits entered by the user, not strGetOTP.
            request.oTP = txt_otp!!.text.toString()
            val commonResponseCall: Call<OTPResponse> = apiInterface.getOTPCode(request)
            commonResponseCall.enqueue(object : Callback<OTPResponse> {
                override fun onResponse(call: Call<OTPResponse>, response: Response<OTPResponse>) {
                    if (response.code() == 200) {
                        // A 200 response counts as verified only when status is exactly "SUCCESS";
                        // a null or different status gets the generic toast.
                        if (response!!.body()!!.status != null) {
                            if (response.body()!!.status!!.contentEquals("SUCCESS")) {
                                isOTPVerified = true
                                // Navigate only once the country list has also been loaded
                                if (isCountryListLoaded) {
                                    progressDialog.dismiss()
                                    val intent = Intent(this@OTPVerificationActivty, QuickDetailsActivity::class.java)
                                    intent.putExtra("Email", strEmail)
                                    startActivity(intent)
                                    finishAffinity()
                                } else {
                                    // The dialog is kept open but made cancelable while the
                                    // country list is fetched again. The country callback
                                    // dismisses it and navigates, and if that fetch fails the user
                                    // can still close it.
                                    validateProgressDialog = progressDialog
                                    progressDialog.setCancelable(true)
                                    getCountryCodeDetails()
                                }
                            } else {
                                progressDialog.dismiss()
                                Toast.makeText(mcontext, resources.getString(R.string.unable_to_process_your_request), Toast.LENGTH_SHORT).show()
                            }
                        }else{
                            progressDialog.dismiss()
                            Toast.makeText(mcontext, resources.getString(R.string.unable_to_process_your_request), Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        progressDialog.dismiss()
                        val gson = Gson()
                        // A non-200 reply is read as JSON from the error body with Gson, and its
                        // message is shown to the user.
                        val errorResponse = gson.fromJson(response.errorBody()!!.charStream(), OTPErrorResponse::class.java)
                        Toast.makeText(this@OTPVerificationActivty, errorResponse.message, Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onFailure(call: Call<OTPResponse>, t: Throwable) {
                    t.printStackTrace()
                    // As with generation, a failed validate only closes the dialog.
                    progressDialog.dismiss()
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun getCountryCodeDetails() {
        try {
            // May run before mcontext is set, so it uses the activity's own resolver.
            val deviceId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
            val retrofit: Retrofit = ApiClient.newClient(this)
            val apiInterface: ApiInterface = retrofit.create(ApiInterface::class.java)
            val request: ForceUpdateReq = ForceUpdateReq()
            request.mode = "ISD"
            request.deviceid = deviceId
            request.devicetype = "android"
            request.mobile = ""
            request.sender = "{ } {}"
            val commonResponseCall: Call<CountriesCodeResponse> = apiInterface.getCountryCode(request)
            commonResponseCall.enqueue(object : Callback<CountriesCodeResponse> {
                override fun onResponse(call: Call<CountriesCodeResponse>, response: Response<CountriesCodeResponse>) {
                    if (response.code() == 200) {
                        if (response.body()!!.countries != null) {
                            val countries: ArrayList<CountriesCodeResponse.Country> = response.body()!!.countries as ArrayList<CountriesCodeResponse.Country>
                            // Sorts ascending by name using String.compareTo, which is
                            // case-sensitive. Every uppercase letter sorts before every lowercase
                            // one, so "Zambia" comes before "aland".
                            Collections.sort(countries) { country1: CountriesCodeResponse.Country, country2: CountriesCodeResponse.Country ->
                                country1.name!!.compareTo(
                                        country2.name!!
                                )
                            }
                            // Stores the sorted list as JSON together with a "sortedCountryList"
                            // marker in preferences, through MyUtils.
                            MyUtils.savePref(this@OTPVerificationActivty, "countryArrayList", Gson().toJson(countries))
                            MyUtils.savePref(this@OTPVerificationActivty, "sortedCountryList", "true")
                            isCountryListLoaded = true
                            // The OTP may have been verified before the country list arrived
                            if (isOTPVerified && !isFinishing) {
                                validateProgressDialog?.dismiss()
                                val intent = Intent(this@OTPVerificationActivty, QuickDetailsActivity::class.java)
                                intent.putExtra("Email", strEmail)
                                startActivity(intent)
                                finishAffinity()
                            }
                        }
                    } else {
                        // Only non-200 responses get a toast; a 200 with a null list is ignored
                        // and leaves isCountryListLoaded false.
                        Toast.makeText(this@OTPVerificationActivty, resources.getString(R.string.unable_to_process_your_request), Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onFailure(call: Call<CountriesCodeResponse>, t: Throwable) {
                    // A failed fetch is only logged. If validation already succeeded, the user
                    // stays on this screen with the cancelable dialog and no retry.
                    t.printStackTrace()
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
