/*
 * Drives the Enterprise Connect screen, which shows either a connect form or the stored account
 * with a disconnect option, chosen from the isLoggedIn preference. Connecting runs in three steps.
 * The popup posts the account ID and password to crmConnectFectchAndAddContact. A 200 reply's
 * d365url header is used to open an authorization page in the WebView. The redirect carrying the
 * code is then intercepted and posted to getUser for tokens. Each step hands its result to the
 * next through callbacks, and progress (URL, password, tokens, expiry, account ID) is kept in
 * shared preferences, which disconnect clears.
 */
package com.norrolio.reachmePlus.vcard.fragments

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Fragment
import android.app.FragmentManager
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.provider.Settings
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import com.auth0.android.jwt.JWT
import com.google.gson.Gson
import com.norrolio.reachmePlus.vcard.Activities.HomeMainActivity
import com.norrolio.reachmePlus.vcard.Model.AuthResp
import com.norrolio.reachmePlus.vcard.Model.BackupDataReq
import com.norrolio.reachmePlus.vcard.Model.CRMRequest
import com.norrolio.reachmePlus.vcard.R
import com.norrolio.reachmePlus.vcard.Utility.MyUtils
import com.norrolio.reachmePlus.vcard.database.DatabaseHelper
import com.norrolio.reachmePlus.vcard.network.ApiClient
import com.norrolio.reachmePlus.vcard.network.ApiInterface
import com.norrolio.reachmePlus.vcard.network.Hosts

import ezvcard.Ezvcard
import ezvcard.property.StructuredName

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

/**
 * Its state lives in mutable fields set in onCreateView, so mContext and the lateinit views must
 * be assigned there before any click handler or network callback reads them.
 */
class ConnectToCRMFragment : Fragment() {

    /**
     * Address shown as the clickable link in txtLink and passed to sendEmail; emailSubject fills
     * the mail subject.
     */
    var text = "support@company.example"
    var emailSubject = "Need Enterprise Connect enabled for ReachMePlus"
    /**
     * Filled by getUserQRCodeInfo as "given family mobile"; the connect request builds its own
     * sender text from the three fields below instead.
     */
    var senderValue = ""
    /**
     * These three stay "" unless getUserQRCodeInfo finds a stored record with a structured name;
     * connectWithCRM sends mobile and sender only when none of them is empty.
     */
    var strMobileN0 = ""
    var strFirstName = ""
    var strLastName = ""
    lateinit var mContext: Context
    private var databaseHelper: DatabaseHelper? = null
    lateinit var linConnect: LinearLayout
    var txtConnectTo: TextView?= null
    lateinit var txtNote: TextView
    lateinit var bottom_layout: LinearLayout
    lateinit var top_layout: LinearLayout
    lateinit var txtLink: TextView
    lateinit var linDisConnect: LinearLayout
    lateinit var scrollView: ScrollView

    /**
     * Last connect popup, kept so the connect button can avoid opening a second one and so the
     * cancel button and connectWithCRM can dismiss it.
     */
    var dialog: AlertDialog? = null
    private val LOGIN = 100

    /**
     * The casts require the host to be HomeMainActivity, otherwise they throw ClassCastException.
     * Views and databaseHelper are bound before getUserQRCodeInfo runs, since that method reads
     * databaseHelper.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        (activity as HomeMainActivity).visiblityGone()
        (activity as HomeMainActivity).setToolbar("Enterprise Connect", true)
        (activity as HomeMainActivity).setToolBarExportMenu(false)
        setHasOptionsMenu(true)
        val view=inflater.inflate(R.layout.fragment_connect_to_crm, container, false)
        mContext = view.context
        databaseHelper= DatabaseHelper(mContext)
        linConnect=view.findViewById(R.id.linConnect)
        txtConnectTo=view.findViewById(R.id.txtConnectTo)
        txtNote=view.findViewById(R.id.txtNote)
        bottom_layout=view.findViewById(R.id.bottom_layout)
        top_layout=view.findViewById(R.id.top_layout)
        txtLink=view.findViewById(R.id.txtLink)
        linDisConnect=view.findViewById(R.id.linDisConnect)
        scrollView=view.findViewById(R.id.scroll_view)

        getUserQRCodeInfo()


        // The check ignores case, so a stored "TRUE" also counts; any other value, including the
        // "false" default for a missing key, shows the connect layout.
        if (MyUtils.getPref(mContext,resources.getString(R.string.sharedpreference_isLoggedIn),"false").equals("true",ignoreCase = true)){
            setVisiblityVisibleForConnectTo(MyUtils.getPref(mContext,resources.getString(R.string.sharedpreference_account_id),""))
            bottom_layout.visibility=View.VISIBLE
            txtNote.visibility=View.VISIBLE
            top_layout.visibility=View.GONE
        }
        else{
            setVisiblityGoneForConnectTo()
            bottom_layout.visibility=View.GONE
            txtNote.visibility=View.GONE
            top_layout.visibility=View.VISIBLE
        }


        // The span runs from 0 to the text length, so a tap anywhere on the address opens the mail
        // chooser; LinkMovementMethod is what lets a TextView pass taps to a ClickableSpan.
        val spanTxt = SpannableStringBuilder(
            text
        )
        val clickableSpan1 = object : ClickableSpan() {
            override fun onClick(widget: View) {
                sendEmail(text)

            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = resources.getColor(R.color.colorPrimary)
                ds.isUnderlineText = true
            }

        }
        spanTxt.setSpan(clickableSpan1, 0, spanTxt.length, 0)
        txtLink.movementMethod = LinkMovementMethod.getInstance()
        txtLink.setText(spanTxt, TextView.BufferType.SPANNABLE)


        // Blanks every stored connection value and resets isLoggedIn, then switches the visible
        // layouts at once.
        linDisConnect.setOnClickListener {
            MyUtils.savePref(mContext,resources.getString(R.string.sharedpreference_isLoggedIn),"false")
            MyUtils.savePref(mContext,resources.getString(R.string.sharedpreference_account_id),"")
            MyUtils.savePref(mContext,resources.getString(R.string.sharedpreference_secrete),"")
            MyUtils.savePref(mContext,resources.getString(R.string.sharedpreference_token),"")
            MyUtils.savePref(mContext,resources.getString(R.string.sharedpreference_refresh_token),"")
            MyUtils.savePref(mContext,resources.getString(R.string.sharedpreference_crmUrl),"")
            MyUtils.savePref(mContext,resources.getString(R.string.sharedpreference_expiry_time),"")

            setVisiblityGoneForConnectTo()
            bottom_layout.visibility=View.GONE
            top_layout.visibility=View.VISIBLE
            txtNote.visibility=View.GONE
            // Replaces this screen with a fresh instance, whose onCreateView reads the cleared
            // preferences and so shows the connect layout.
            changeLeftFragment(ConnectToCRMFragment(), null, "Edit")
            // Clears WebView cookies so the next authorization page starts without the previous
            // sign-in's cookies.
            CookieManager.getInstance().removeAllCookies(null)
        }

        // A popup opens only when none exists yet or the last one is no longer showing, so
        // repeated taps do not stack dialogs.
        linConnect.setOnClickListener {
            if (dialog!=null){
                if(!dialog!!.isShowing){
                    showPopupForCRMConnect()
                }
            }
           else{
                showPopupForCRMConnect()
            }
        }

        return view
    }

    /**
     * Reads the first stored QR record, parses its vCard text and takes the first structured name;
     * with no records or no name the fields keep "". For given "Ana", family "Diaz" and mobile
     * "555", senderValue becomes "Ana Diaz 555", while strFirstName and strLastName fall back to
     * "" when the vCard lacks that part.
     */
    fun getUserQRCodeInfo() {
        val QrCodeInfo = mContext.getSharedPreferences("QRCODE_INFO", 0)
        val myDetails =
            databaseHelper!!.myQrDetails
        if (myDetails.size > 0) {
            val vcardValues =
                Ezvcard.parse(myDetails[0].myQrDetails).first()
            val strMobileN0 = myDetails[0].myQrMobileNo!!.substring(0)  //Mobile No

            if (vcardValues.structuredNames.size > 0) {
                val profile = BackupDataReq.Profile()
                profile.fname=(vcardValues.structuredNames[0] as StructuredName).given
                profile.lname=(vcardValues.structuredNames[0] as StructuredName).family

                val strMobileNo = myDetails[0].myQrMobileNo!!.substring(0)
                senderValue = ((vcardValues.structuredNames[0] as StructuredName).given + " "
                        + (vcardValues.structuredNames[0] as StructuredName).family + " "+strMobileNo)
                this.strMobileN0 = strMobileNo
                this.strFirstName = (vcardValues.structuredNames[0] as StructuredName).given ?: ""
                this.strLastName = (vcardValues.structuredNames[0] as StructuredName).family ?: ""
            }
        }
    }

    /**
     * Opens a chooser for a plain-text ACTION_SEND intent addressed to emailId with emailSubject;
     * if starting it throws ActivityNotFoundException, a toast is shown instead.
     */
    protected fun sendEmail(emailId: String) {
        val TO = arrayOf(emailId)
        val emailIntent = Intent(Intent.ACTION_SEND)
        emailIntent.data = Uri.parse("mailto:")
        emailIntent.type = "text/plain"
        emailIntent.putExtra(Intent.EXTRA_EMAIL, TO)
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailSubject)
        try {
            startActivity(Intent.createChooser(emailIntent, "Send mail..."))

        } catch (ex: ActivityNotFoundException) {
            Toast.makeText(
                mContext,
                "There is no email client installed.", Toast.LENGTH_SHORT
            ).show()
        }
    }


    /**
     * Not connected: blank and hidden. The method below does the reverse, showing the stored
     * account ID.
     */
    private fun setVisiblityGoneForConnectTo() {
        txtConnectTo?.text="";
        txtConnectTo?.visibility=View.GONE;
    }

    private fun setVisiblityVisibleForConnectTo(accId:String) {
        txtConnectTo?.visibility=View.VISIBLE;
        txtConnectTo?.text=accId;
    }

    /**
     * Builds the connect popup from its own layout. It closes only through ivCancel or when
     * connectWithCRM starts. Its linConnect is a local view, separate from the screen's field of
     * the same name.
     */
    private fun showPopupForCRMConnect() {
        val inflater= mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val alertLayout = inflater.inflate(R.layout.layout_popup_connect_crm, null)

        val alert = AlertDialog.Builder(mContext,R.style.CustomDialog)

        // this is set the view from XML inside AlertDialog
        alert.setView(alertLayout)
        // disallow cancel of AlertDialog on click of back button and outside touch
        alert.setCancelable(false)
        val btnCancel = alertLayout.findViewById<View>(R.id.ivCancel) as ImageView
        val linConnect = alertLayout.findViewById<View>(R.id.linConnect) as LinearLayout
        val edtAccountId = alertLayout.findViewById<View>(R.id.edtAccountId) as EditText
        val edtSecrete = alertLayout.findViewById<View>(R.id.edtSecrete) as EditText

        // Checks run in order: network first, then an empty account ID, then an empty password.
        // Only when all pass is connectWithCRM called; each failure shows one toast and leaves the
        // popup open.
        linConnect.setOnClickListener(View.OnClickListener {
            if (MyUtils.isNetworkAvailable(mContext)) {
                hideSoftKeyboard()
                if (edtAccountId.text.toString().equals("", ignoreCase = true)) {
                    Toast.makeText(mContext, "Please enter User ID.", Toast.LENGTH_SHORT)
                        .show()

                } else if (edtSecrete.text.toString().equals("", ignoreCase = true)) {
                    Toast.makeText(mContext, "Please enter password.", Toast.LENGTH_SHORT).show()
                } else {
                    connectWithCRM(edtAccountId.text.toString(),edtSecrete.text.toString())
                }
            } else {
                Toast.makeText(
                    mContext,
                    resources.getString(R.string.no_internet_connection),
                    Toast.LENGTH_SHORT
                ).show()
            }
        })

        // dialog is assigned below before show, so it is set by the time this button can be
        // tapped.
        btnCancel.setOnClickListener(View.OnClickListener {
            dialog!!.dismiss()

        })

        // this creates the AlertDialog
        dialog = alert.create()
        // Makes the dialog window's own background transparent, so only the inflated layout's
        // drawing is visible.
        dialog!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialog!!.show()


    }

    /**
     * Uses the fragment view's window token; any exception is swallowed, so a failure here never
     * stops the connect checks that follow.
     */
    fun hideSoftKeyboard() {
        try {
            val imm = mContext.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager

            imm.hideSoftInputFromWindow(this.view?.windowToken, 0)
        } catch (e: Exception) {
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
    }

    /**
     * First step: sends the credentials with mode "AUTH", blank search fields and the device's
     * ANDROID_ID, plus the value stored under sharedpreference_EnterPriseAPI ("" if none). It
     * needs dialog to be set, which holds because it is reached only from the popup.
     */
    @SuppressLint("HardwareIds")
    private fun connectWithCRM(accId:String,secrete:String) {
        var apiInterface: ApiInterface?
        try {

            val deviceId =
                Settings.Secure.getString(mContext.contentResolver, Settings.Secure.ANDROID_ID)
            // The popup closes before the request starts, so a rejected login means reopening it.
            dialog!!.dismiss()
            val activity = getActivity()
            val retrofit: Retrofit = ApiClient.newClient(activity)
            apiInterface = retrofit.create(ApiInterface::class.java)
            val request = CRMRequest()
            request.accountid = accId
            request.secrete = secrete
            request.mode = "AUTH"
            request.search_firstname = ""
            request.search_lastname = ""
            request.search_organisation = ""
            request.deviceid = deviceId
            request.devicetype = "android"

            // The braces in the template are part of the sent text: first "Ana", last "Diaz",
            // mobile "555" gives "{Ana Diaz} {555}".
            if (!strFirstName.contentEquals("")&& !strLastName.contentEquals("")&& !strMobileN0.contentEquals("")){
                request.mobile=strMobileN0
                request.sender="{${strFirstName+" "+strLastName}} {$strMobileN0}"
            }

            // Both callbacks dismiss this first, before their isAdded check, so it never outlives
            // the reply even if the fragment has left.
            val progressDialog = ProgressDialog(activity)
            progressDialog.setCancelable(false)
            progressDialog.setMessage("Please Wait...")
            progressDialog.setCancelable(false)
            progressDialog.show()

            var Last_FetchDataDate = MyUtils.getPref(mContext,resources.getString(R.string.sharedpreference_EnterPriseAPI),"")

            val commonResponseCall: Call<Void> = apiInterface.crmConnectFectchAndAddContact(request,Last_FetchDataDate)
            Log.e("call", commonResponseCall.toString())

            commonResponseCall.enqueue(object : Callback<Void> {
                override fun onResponse(
                    call: Call<Void>,
                    response: Response<Void>
                ) {
                    progressDialog.dismiss()
                    // Stops if the fragment was detached or its view destroyed while waiting,
                    // since the code below touches views and resources.
                    if (!isAdded || view == null) return

                    Log.e("enterprise", Gson().toJson(response.body()))
                    Log.e("enterprise", Gson().toJson(response.headers().get("d365url")))

                    if (response.code()==200){
                        // Gson writes the header value as a JSON string, so abc becomes "abc" with
                        // quotes and the replace strips them back to abc. A missing header
                        // serializes to null and ends up as the text "null".
                        val s = Gson().toJson(response.headers().get("d365url"))
                        val url: String = s.replace("\"", "")
                        Log.e("enterprise", url.toString())

                        scrollView.visibility=View.GONE
                        view!!.findViewById<WebView>(R.id.web_view).visibility=View.VISIBLE

                        MyUtils.savePref(mContext,resources.getString(R.string.sharedpreference_crmUrl),url)
                        MyUtils.savePref(mContext,resources.getString(R.string.sharedpreference_secrete),secrete)
                        // The saved URL becomes the resource parameter of the authorization
                        // address, which opens in the WebView; loadURL's client catches the
                        // redirect.
                        val webUrl=Hosts.url("https://login.microsoftonline.com/common/oauth2/authorize?resource=$url&client_id=YOUR_CLIENT_ID&redirect_uri=https://callbackurl&response_type=code")
                        loadURL(webUrl)

                    }
                    else if (response.raw().header("Message").equals("Invalid URL or Account credentials",false)){
                        // Reached only when the Message header equals that text exactly, case
                        // included; a missing header compares false and falls through to the
                        // generic toast.
                        Toast.makeText(mContext, "Invalid Account credentials", Toast.LENGTH_SHORT)
                            .show()
                    }
                    else{
                        Toast.makeText(
                            mContext,
                            resources.getString(R.string.unable_to_process_your_request), Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                // Network or parsing failure: logs it and, if still attached, shows the generic
                // toast; nothing is saved.
                override fun onFailure(call: Call<Void>, t: Throwable) {
                    t.printStackTrace()
                    progressDialog.dismiss()
                    if (!isAdded) return
                    Toast.makeText(
                        mContext,
                        resources.getString(R.string.unable_to_process_your_request), Toast.LENGTH_SHORT
                    ).show()
                }
            })
        }
        catch (e:Exception){
            e.printStackTrace()
        }
    }


    /**
     * Opens url in the layout's WebView with JavaScript and DOM storage on, and installs the
     * client that watches redirects for the code. Each line looks the WebView up again from the
     * fragment view, so that view must still exist.
     */
    @SuppressLint("SetJavaScriptEnabled", "ClickableViewAccessibility")
    internal fun loadURL(url: String) {
        try {
            view!!.findViewById<WebView>(R.id.web_view).loadUrl(url)
            view!!.findViewById<WebView>(R.id.web_view).settings.loadWithOverviewMode = true
            view!!.findViewById<WebView>(R.id.web_view).settings.useWideViewPort = true
            view!!.findViewById<WebView>(R.id.web_view).settings.domStorageEnabled = true
            view!!.findViewById<WebView>(R.id.web_view).settings.loadsImagesAutomatically = true
            view!!.findViewById<WebView>(R.id.web_view).settings.javaScriptEnabled=true
            view!!.findViewById<WebView>(R.id.web_view).settings.domStorageEnabled=true
            view!!.findViewById<WebView>(R.id.web_view).scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY

            view!!.findViewById<WebView>(R.id.web_view).webViewClient = object : WebViewClient() {
                override fun onReceivedSslError(
                    view: WebView?,
                    handler: SslErrorHandler?,
                    error: SslError?
                ) {
                    // The default handling cancels loads whose certificate fails validation
                    super.onReceivedSslError(view, handler, error)
                }

                // Only logs the failure; the page stays as the WebView left it.
                override fun onReceivedError(
                    view: WebView?,
                    errorCode: Int,
                    description: String?,
                    failingUrl: String?
                ) {
                    super.onReceivedError(view, errorCode, description, failingUrl)
                    Log.d(
                        "url",
                        "$errorCode\ndes: $description.toString() \nfail:$failingUrl"
                    )
                }

                // Returning true every time means the WebView never follows a link by itself. A
                // URL with "?code=" and no "error=access_denied" hides the WebView and starts the
                // token exchange. Any other URL, including a denied one, is loaded again by hand.
                override fun shouldOverrideUrlLoading(
                    view: WebView,
                    url: String
                ): Boolean {
                    // The redirect carries the authorization code; swap it for tokens
                    if (url.contains("?code=") && !url.contains("error=access_denied")) {
                        this@ConnectToCRMFragment.view!!.findViewById<WebView>(R.id.web_view).visibility=View.GONE
                        scrollView.visibility=View.VISIBLE
                        // Splitting on both delimiters isolates the code:
                        // "...?code=abc&session_state=xyz" gives ["...?", "abc", "xyz"], and index
                        // 1 is "abc". Without a session_state part, index 1 is everything after
                        // "code=".
                        val segmentUrl=url.split("code=","&session_state=").toTypedArray()
                        Log.e("url=====code", "authorization code received")

                        PostRequest(segmentUrl[1])
                    }
                    else{
                        Log.e("url--else", url)
                        view.loadUrl(url)
                    }

                    return true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Builds the form for an authorization_code grant with the same redirect_uri used when the
     * page was opened. Every "%20" is removed first, then leading and trailing characters at or
     * below space are trimmed, so " ab%20c " becomes "abc".
     */
    private fun PostRequest(code:String) {
        val strcode=code.replace("%20", "")
        val params = HashMap<String, String>()
         params["client_id"] = "YOUR_CLIENT_ID"
        params["client_secret"] = "YOUR_CLIENT_SECRET"
        params["redirect_uri"] = "https://callbackurl"
        params["grant_type"] = "authorization_code"
        params["code"] = strcode.trim { it <= ' ' }

        // Only the key names reach the log, not the values.
        Log.d("PostRequest-params", params.keys.toString())
        callApi(params)
    }

    /**
     * Final step: posts the form through getUser on the client from ApiClient.getClient and
     * handles the token reply.
     */
    fun callApi(params: HashMap<String, String>) {
        val activity = getActivity()
        val client =
            ApiClient.getClient(activity)
        val commonResponseCall: Call<AuthResp>?
        val apiInterface = client?.create(ApiInterface::class.java)
        commonResponseCall = apiInterface?.getUser(params)
        Log.e("call", commonResponseCall.toString())
        commonResponseCall!!.enqueue(object : Callback<AuthResp> {
            override fun onResponse(
                call: Call<AuthResp>,
                response: Response<AuthResp>
            ) {
                // The connected layout is shown, and the access token, refresh token and expiry
                // are stored before isLoggedIn is set to "true", the flag onCreateView checks next
                // time.
                if (response.code() == 200) {
                    Log.e("onResponse--200", "token response received")

                    val access_token = response.body()?.access_token
                    val refresh_token = response.body()?.refresh_token
                    val expiry_time = response.body()?.expires_on

                    bottom_layout.visibility=View.VISIBLE
                    txtNote.visibility=View.VISIBLE
                    top_layout.visibility=View.GONE

                    MyUtils.savePref(mContext,resources.getString(R.string.sharedpreference_token),access_token)
                    MyUtils.savePref(mContext,resources.getString(R.string.sharedpreference_refresh_token),refresh_token)
                    MyUtils.savePref(mContext,resources.getString(R.string.sharedpreference_expiry_time),expiry_time)
                    MyUtils.savePref(mContext,resources.getString(R.string.sharedpreference_isLoggedIn),"true")

                    // The access token is decoded as a JWT and its "name" claim becomes the stored
                    // account ID, then read back and shown in txtConnectTo; the body must hold an
                    // access token at this point.
                    val jwt = JWT(response.body()?.access_token!!)

                    val appName = jwt.getClaim("name").asString()
                    val appid = jwt.getClaim("appid").asString()
                    val oid = jwt.getClaim("oid").asString()

                    MyUtils.savePref(mContext,resources.getString(R.string.sharedpreference_account_id),appName)
                    setVisiblityVisibleForConnectTo(MyUtils.getPref(mContext,resources.getString(R.string.sharedpreference_account_id),""))


                } else if (response.code() == 403) {

                } else {
                    // Any status other than 200 and 403 lands here, while a 403 leaves the screen
                    // and preferences unchanged and shows nothing. Here only an exact,
                    // case-sensitive Message header match gives the credentials toast.
                    if (response.raw().header("Message")
                            .equals("Invalid URL or Account credentials", ignoreCase = false)
                    ) {
                        Log.e("onResponse-errorbody-if", response.errorBody().toString())
                        Toast.makeText(
                            mContext,
                            "Invalid Account credentials",
                            Toast.LENGTH_SHORT
                        ).show()

                    } else {
                        Log.e("onResponse--errorbody", response.errorBody().toString())
                        Log.e("onResponse-not200", response.body().toString())
                        Toast.makeText(
                            mContext,
                            resources.getString(R.string.unable_to_process_your_request), Toast.LENGTH_SHORT
                        ).show()
                    }

                }
            }

            // Shows the generic toast only while attached; no preference changes, so isLoggedIn
            // keeps its earlier value.
            override fun onFailure(
                call: Call<AuthResp>,
                t: Throwable
            ) {
                t.printStackTrace()
                if (!isAdded) return
                Toast.makeText(
                    mContext,
                    resources.getString(R.string.unable_to_process_your_request), Toast.LENGTH_SHORT
                ).show()
            }
        })
    }

    private fun getContact(token:String) {
    }

    /**
     * Swaps fragment into framelayout_home and adds the swap to the back stack under backstack.
     * Arguments are set before commit, while the fragment is not yet added. popBackStack is queued
     * before commit, so earlier entries are popped first and the new transaction is left as the
     * only back-stack entry.
     */
    fun changerightFragment(fragment: Fragment, bundle: Bundle?, backstack: String?) {
        val fragmentManager = fragmentManager
        val fragmentTransaction = fragmentManager!!.beginTransaction()
        fragmentTransaction.replace(R.id.framelayout_home, fragment)
                fragmentTransaction.addToBackStack(backstack)
        fragment.arguments = bundle
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        fragmentTransaction.commit()
    }

    /**
     * Same steps as changerightFragment; the disconnect handler uses it to reload this screen with
     * a fresh instance.
     */
    fun changeLeftFragment(fragment: Fragment, bundle: Bundle?, backstack: String?) {
        val fragmentManager = fragmentManager
        val fragmentTransaction = fragmentManager!!.beginTransaction()
        fragmentTransaction.replace(R.id.framelayout_home, fragment)
        fragmentTransaction.addToBackStack(backstack)
        fragment.arguments = bundle
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        fragmentTransaction.commit()
    }

}
