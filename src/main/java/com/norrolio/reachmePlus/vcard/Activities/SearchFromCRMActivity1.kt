/*
 * Lets the user search a remote CRM by keyword and then share their own details with a found
 * contact, or return that contact to the calling screen. onCreate loads the user's own card into
 * the str* fields (getUserQRCodeInfo), and submitting the search view calls connectWithCRM. That
 * call posts a Retrofit request and hands the result list to setLogAdapter, which sorts it and
 * builds the list and its alphabet scroller. A tap reported through onContactCLick opens
 * showPopupForShare, which stores its dialog in the shared dialog field that each action
 * dismisses. The WhatsApp greeting reads the fields filled at start-up, while sendOverSMS reloads
 * the card from the database itself.
 */
package com.norrolio.reachmePlus.vcard.Activities

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.Unbinder

import com.google.gson.Gson
import com.norrolio.reachmePlus.vcard.Adapter.CRMLogListAdapter
import com.norrolio.reachmePlus.vcard.Model.CRMRequest
import com.norrolio.reachmePlus.vcard.Model.CRMSearchRes
import com.norrolio.reachmePlus.vcard.Model.CardInformation
import com.norrolio.reachmePlus.vcard.R
import com.norrolio.reachmePlus.vcard.Utility.MyUtils
import com.norrolio.reachmePlus.vcard.Utility.Utils
import com.norrolio.reachmePlus.vcard.database.DatabaseHelper
import com.norrolio.reachmePlus.vcard.network.ApiClient
import com.norrolio.reachmePlus.vcard.network.ApiInterface
import com.norrolio.reachmePlus.vcard.recyclerview_index.AlphabetItem
import com.norrolio.reachmePlus.vcard.recyclerview_index.RecyclerViewFastScroller
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

import ezvcard.Ezvcard
import ezvcard.property.Address
import ezvcard.property.Email
import ezvcard.property.Organization
import ezvcard.property.StructuredName
import ezvcard.property.Telephone
import ezvcard.property.Title
import ezvcard.property.Url

import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.Collections
import java.util.Objects

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SearchFromCRMActivity1 : AppCompatActivity(), CRMLogListAdapter.OnClickConatctListner {
    @BindView(R.id.toolbarBack)
    lateinit var toolbarBack: ImageView

    @BindView(R.id.recycler_log)
    lateinit var recycler_log: RecyclerView

    @BindView(R.id.id_search)
    lateinit var id_search: SearchView

    @BindView(R.id.no_transactions)
    lateinit var no_transactions: TextView

    @BindView(R.id.fast_scroller)
    lateinit var fast_scroller: RecyclerViewFastScroller

    /**
     * Assigned only in setLogAdapter for a non-empty result, so reading it before the first such
     * search throws UninitializedPropertyAccessException.
     */
    lateinit var mAlphabetItems: MutableList<AlphabetItem>
    private var unbinder: Unbinder? = null
    lateinit var mContext: Context
    var mLayoutManager: LinearLayoutManager? = null
    var logListAdapter: CRMLogListAdapter? = null
    lateinit var databaseHelper: DatabaseHelper
    /**
     * First and last name default to "" rather than null, so connectWithCRM can test them with
     * equals("") before adding the sender to a request.
     */
    var strFirstName:String=""
    var strLastName:String=""
    var strDesignation:String?=null
    /**
     * These stay null when the stored card lacks the matching property, because getUserQRCodeInfo
     * only overwrites a field with a non-null value.
     */
    var strOrganisation:String?=null
    var strCountry:String?=null
    var strState:String?=null
    var strStreet:String?=null
    var strCity:String?=null
    var strZipCode:String?=null
    var strEmail:String?=null
    var strEmail2:String?=null
    var strEmail3:String?=null
    var strFullName:String?=null
    /**
     * Set by showPopupForShare just before the popup is shown; the popup's click handlers read it
     * later, at click time, so it is assigned by then.
     */
    lateinit var dialog: Dialog
    /**
     * Filled by getUserQRCodeInfo as given name, family name and mobile joined by spaces, e.g.
     * "Ana Diaz 5551234".
     */
    var senderValue:String=""
    var strMobileNo:String=""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_search_from_crm)
        // Binding must follow setContentView so the @BindView targets exist; the Unbinder is kept
        // so onDestroy can release them.
        unbinder = ButterKnife.bind(this)
        mContext = this@SearchFromCRMActivity1
        // The helper must exist before getUserQRCodeInfo runs, since that method reads the stored
        // card through it.
        databaseHelper=DatabaseHelper(mContext)
        mLayoutManager = LinearLayoutManager(mContext)

        // A malformed stored card must not stop the screen from opening, so any failure is only
        // printed and the fields keep whatever values were set before it.
        try {
            getUserQRCodeInfo()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        toolbarBack.setOnClickListener {
            Utils.hideSoftKeyboard(this@SearchFromCRMActivity1)
            finish()
        }
        // Expanding the action view and turning off iconified-by-default keeps the search box open
        // and ready for typing when the screen appears.
        id_search.onActionViewExpanded()
        id_search.setIconifiedByDefault(false)
        id_search.setQueryHint("Search Contact")
        try {
            // search_plate is the SearchView's internal text-field background; findViewById gives
            // null if it is absent, and the try block absorbs the resulting exception.
            val v = id_search.findViewById<View>(R.id.search_plate)
            v.setBackgroundColor(resources.getColor(R.color.zxing_transparent))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        id_search.setOnClickListener(View.OnClickListener { id_search.setIconified(false) })
        id_search.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // A search runs only on submit and only with a network connection; otherwise a
                // toast is shown and no request is made.
                if (MyUtils.isNetworkAvailable(mContext)) {
                    // Account id and secret come from shared preferences and default to "" when
                    // they were never saved, in which case the request carries empty credentials.
                    connectWithCRM(
                        MyUtils.getPref(mContext, resources.getString(R.string.sharedpreference_account_id), ""),
                        MyUtils.getPref(mContext, resources.getString(R.string.sharedpreference_secrete), ""),
                        query)
                } else Toast.makeText(applicationContext, "Internet not available", Toast.LENGTH_SHORT).show()
                // Returning false tells SearchView the query was not fully handled, so it still
                // performs its default submit behaviour.
                return false
            }

            // Typing does nothing; results change only when a query is submitted.
            override fun onQueryTextChange(s: String): Boolean {
                return false
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        unbinder?.unbind()
    }

    /**
     * Reads the first stored row from databaseHelper.myQrDetails, parses its vCard text with
     * Ezvcard and copies name, emails, first address, company and title into the fields. An empty
     * table leaves every field at its default. Any exception stops the copying midway and is
     * printed, so fields filled before the failure keep their values.
     */
    fun getUserQRCodeInfo() {
        try {
            val prefs = mContext.getSharedPreferences("QRCODE_INFO", Context.MODE_PRIVATE)
            val string = prefs.getString("photoUri", "")!!
            val vcardDataList = databaseHelper.myQrDetails
            if (vcardDataList.size != 0) {
                val result = vcardDataList[0].myQrDetails

                // first() takes only the first vCard in the stored text; any further cards are
                // ignored.
                val vcard = Ezvcard.parse(result).first()
                // The !! throws when the stored mobile is null; the catch below then skips the
                // remaining fields, names included.
                strMobileNo=vcardDataList[0].myQrMobileNo!!.substring(0)
                /*Name*/
                if (vcard.structuredNames.size > 0) {
                    // Missing given or family names become "", which the empty checks in
                    // connectWithCRM and the share texts rely on.
                    strFirstName = (vcard.structuredNames[0] as StructuredName).given ?: ""
                    strLastName = (vcard.structuredNames[0] as StructuredName).family ?: ""
                    // Built from the raw name parts; e.g. given Ana and family Diaz give "Ana
                    // Diaz".
                    strFullName=(vcard.structuredNames[0] as StructuredName).given+" "+(vcard.structuredNames[0] as StructuredName).family
                    senderValue = (vcard.structuredNames[0] as StructuredName).given+" "+
                            (vcard.structuredNames[0] as StructuredName).family+" "+strMobileNo

                }
                /*Email*/
                if (vcard.emails.size > 0) {
                    // Emails are taken by position: the first goes to strEmail, the second to
                    // strEmail2 and the third to strEmail3. A null value leaves its field as it
                    // was.
                    val email_home = (vcard.emails[0] as Email).value
                    if (email_home != null) {
                        strEmail= email_home
                    }
                }
                if (vcard.emails.size > 1) {
                    val email_work = (vcard.emails[1] as Email).value
                    if (email_work != null){
                        strEmail2= email_work
                    }

                }
                if (vcard.emails.size > 2) {
                    val email_others = (vcard.emails[2] as Email).value
                    if (email_others != null)
                    { strEmail3= email_others}
                }
                /*Address*/
                if (vcard.addresses.size > 0) {
                    // Only the first address feeds the street, city, state, zip and country
                    // fields; each null part leaves its own field untouched.
                    val hm_address = (vcard.addresses[0] as Address).streetAddressFull
                    val hm_city = (vcard.addresses[0] as Address).locality
                    val hm_state = (vcard.addresses[0] as Address).region
                    val hm_zipCode = (vcard.addresses[0] as Address).postalCode
                    val hm_country = (vcard.addresses[0] as Address).country

                    if (hm_address != null){
                        strStreet=hm_address
                    }

                    if (hm_city != null){
                        strCity=hm_city
                    }

                    if (hm_state != null){
                        strState=hm_state
                    }

                    if (hm_zipCode != null){
                        strZipCode= hm_zipCode
                    }

                    if (hm_country != null){
                        strCountry=hm_country
                    }
                }

                if (vcard.addresses.size > 1) {
                    val cp_address = (vcard.addresses[1] as Address).streetAddressFull
                    val cp_city = (vcard.addresses[1] as Address).locality
                    val cp_state = (vcard.addresses[1] as Address).region
                    val cp_zipCode = (vcard.addresses[1] as Address).postalCode
                    val cp_country = (vcard.addresses[1] as Address).country


                }
                /*Organisation*/
                if (vcard.organizations.size > 0) {
                    var comapny: String? = null
                    // An Organization can hold several values (company, then units); only the
                    // first is used as the company, and an empty value list leaves strOrganisation
                    // unchanged.
                    comapny = if ((vcard.organizations[0] as Organization).values.size > 0) {
                        (vcard.organizations[0] as Organization).values[0] as String
                    } else {
                        null
                    }
                    if (comapny != null){
                        strOrganisation=comapny
                    }

                }

                // The first title becomes strDesignation, which the WhatsApp greeting places after
                // the sender's name.
                if (vcard.titles.size > 0) {
                    val designation = (vcard.titles[0] as Title).value
                    if (designation != null){
                        strDesignation=designation
                    }

                }

                if (vcard.telephoneNumbers.size > 2) {
                    val mobileNumber = (vcard.telephoneNumbers[2] as Telephone).text


                }
                if (vcard.urls.size > 0) {
                    val professional = (vcard.urls[0] as Url).value
                }
                if (vcard.urls.size > 1) {
                    val personal = (vcard.urls[1] as Url).value
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds a FETCH CRMRequest that searches for the same keyword as first name, last name and
     * organisation, tagged with this device's ANDROID_ID. It then sends the request asynchronously
     * behind a modal progress dialog. A 200 response with a body goes to setLogAdapter; any other
     * code or a failure shows a toast. Exceptions thrown while building the call are only printed.
     */
    private fun connectWithCRM(accId: String, secrete: String, keyword: String) {
        try {
            val deviceId = Settings.Secure.getString(mContext.contentResolver, Settings.Secure.ANDROID_ID)
            val retrofit = ApiClient.newClient(this)
            val apiInterface: ApiInterface = retrofit!!.create(ApiInterface::class.java)
            val request = CRMRequest()
            request.accountid = accId
            request.secrete = secrete
            request.mode = "FETCH"
            request.search_firstname = keyword
            // One keyword fills all three search fields, so "diaz" may match a first name, a last
            // name or a company.
            request.search_lastname = keyword
            request.search_organisation = keyword
            request.deviceid = deviceId
            request.devicetype = "android"
            // The sender is attached only when first name, last name and mobile are all non-empty,
            // formatted in braces, e.g. "{Ana Diaz} {5551234}".
            if (!strFirstName.equals("") && !strLastName.equals("") && !strMobileNo.equals("")) {
                request.mobile=strMobileNo
                request.sender= "{" + strFirstName + " " + strLastName + "} {" + strMobileNo + "}"
            }

            // The dialog cannot be cancelled, so it stays until onResponse or onFailure dismisses
            // it; both callbacks do so.
            val progressDialog = ProgressDialog(mContext)
            progressDialog.setCancelable(false)
            progressDialog.setMessage("Please Wait...")
            progressDialog.setCancelable(false)
            progressDialog.show()
            // Read from preferences under the EnterPriseAPI key and passed as the second argument
            // of crmFectchContact; it is "" when never saved.
            val Last_FetchDataDate = MyUtils.getPref(this, resources.getString(R.string.sharedpreference_EnterPriseAPI), "")
            val commonResponseCall = apiInterface.crmFectchContact(request,Last_FetchDataDate)


            // enqueue runs the call in the background; on Android, Retrofit delivers these
            // callbacks on the main thread, so they can touch views and toasts directly.
            commonResponseCall!!.enqueue(object : Callback<List<CRMSearchRes>> {
                override fun onResponse(call: Call<List<CRMSearchRes>>, response: Response<List<CRMSearchRes>>) {
                    progressDialog.dismiss()
                    // Only status 200 counts as success; a 200 with a null body just closes the
                    // progress dialog and leaves the current list as it is.
                    if (response.code() == 200) {
                         if (response.body() != null) {
                            setLogAdapter(response.body())
                        }
                    } else {
                        Toast.makeText(mContext, resources.getString(R.string.unable_to_process_your_request), Toast.LENGTH_SHORT).show()
                    }
                }

                // Called for network or parsing errors, where no HTTP response was turned into a
                // list.
                override fun onFailure(call: Call<List<CRMSearchRes>>, t: Throwable) {
                    t.printStackTrace()
                    Toast.makeText(mContext, resources.getString(R.string.unable_to_process_your_request), Toast.LENGTH_SHORT).show()
                    progressDialog.dismiss()
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * An empty list shows the no_transactions text and hides the list and scroller. Otherwise it
     * sorts the list, builds the alphabet index and installs a new adapter. A null list throws at
     * the !! check.
     */
    fun setLogAdapter(list: List<CRMSearchRes>?) {
        if (list!!.isEmpty()) {
            no_transactions.setVisibility(View.VISIBLE)
            recycler_log.setVisibility(View.GONE)
            fast_scroller.setVisibility(View.GONE)
        } else {
            try {
                // Sorts in place by lowercased first name; if a comparison throws, for example on
                // a null fname, the error is printed and the list is shown in whatever order it
                // has reached.
                Collections.sort(list, Comparator { v1, v2 -> v1!!.fname!!.lowercase().compareTo(v2!!.fname!!.lowercase()) })
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // A fresh list on each search, so letters from an earlier result never carry over.
            mAlphabetItems = ArrayList<AlphabetItem>()
            mAlphabetItems.clear()
            val strAlphabets = ArrayList<String?>()
            // Because the list is sorted, rows sharing an initial are adjacent, so the first index
            // seen for each letter is where that letter starts. E.g. fnames amy, Anna, bob give
            // (0,"A") and (2,"B").
            for (j in list.indices) {
                val name = list[j]?.fname?.uppercase() ?: ""
                // Blank or missing first names add no letter, though their rows stay in the list.
                if (!name.trim { it <= ' ' }.isEmpty()) {
                    val word = name.substring(0, 1)
                    if (!strAlphabets.contains(word)) {
                        strAlphabets.add(word)
                        mAlphabetItems.add(AlphabetItem(j, word, false))
                    }
                }
            }
            no_transactions.setVisibility(View.GONE)
            recycler_log.setVisibility(View.VISIBLE)
            fast_scroller.setVisibility(View.VISIBLE)
            // The same layout manager instance is reattached on every search; a new adapter is
            // built each time from the just-sorted list.
            recycler_log.setLayoutManager(mLayoutManager)
            recycler_log.setItemAnimator(DefaultItemAnimator())
            logListAdapter = CRMLogListAdapter(mContext, list)
            recycler_log.setNestedScrollingEnabled(false)
            recycler_log.setAdapter(logListAdapter)
            // AlphabetItem positions are indices into the list given to the adapter above, so both
            // must come from the same sorted list.
            fast_scroller.setRecyclerView(recycler_log)
            fast_scroller.setUpAlphabet(mAlphabetItems)
        }
    }

    /**
     * Called with the tapped row's data; any exception while building the popup is printed instead
     * of crashing the screen.
     */
    override fun onContactCLick(adapterPosition: Int,data: CRMSearchRes) {
        try {
            showPopupForShare(data)        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Inflates the share popup and wires four actions (WhatsApp message, SMS, phone call, return
     * contact) plus a cancel icon. It then stores the built dialog in the dialog field and shows
     * it. The WhatsApp, SMS and return-contact actions dismiss the dialog after acting, while the
     * call action leaves it open.
     */
    private fun showPopupForShare(data: CRMSearchRes) {

        val inflater = mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val alertLayout = inflater.inflate(R.layout.popup_share_crm_contact, null)
        val alert = AlertDialog.Builder(mContext, R.style.CustomDialog)
        // this is set the view from XML inside AlertDialog
        alert.setView(alertLayout)
        // disallow cancel of AlertDialog on click of back button and outside touch
        alert.setCancelable(false)
        val txtHeader = alertLayout.findViewById<View>(R.id.txtHeader) as TextView
        val ivCancel = alertLayout.findViewById<View>(R.id.ivCancel) as ImageView

        val linWhatsapp = alertLayout.findViewById<View>(R.id.linWhatsapp) as LinearLayout
        val linMsg = alertLayout.findViewById<View>(R.id.linMsg) as LinearLayout
        val linVoicCall = alertLayout.findViewById<View>(R.id.linVoicCall) as LinearLayout
        val linSaveContact = alertLayout.findViewById<View>(R.id.linSaveContact) as LinearLayout
        txtHeader.text = "Share your contact details"

        linWhatsapp.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                try {
                    // The WhatsApp action needs a contact mobile that is neither null nor empty;
                    // otherwise a toast explains that no number was found.
                    if (data.mobile != null) {
                        if (!data.mobile.equals("", ignoreCase = true)) {
                            // The greeting uses the contact's names and the sender's name and
                            // designation from the fields loaded at start-up.
                            val shareInfo = ("Hi " + data.fname + " " + data.lname
                                    + ", It was great to meet up. Let's stay connected here.\n\n- " + strFirstName + " " + strLastName + " , " + strDesignation + "\n\"Stay connected with ReachMePlus\"")
                            sendOverWhatsapp(data.mobile!!, shareInfo)
                            dialog.dismiss()
                        } else {
                            Toast.makeText(applicationContext, "Mobile number not found", Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        Toast.makeText(applicationContext, "Mobile number not found", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: UnsupportedEncodingException) {
                    e.printStackTrace()
                }
            }
        })

        linMsg.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                try {
                    if (data.mobile != null) {
                        if (!data.mobile.equals("", ignoreCase = true)) {
                            // sendOverSMS does its own profile checks and may return after a toast
                            // without opening the SMS app, yet the popup is still dismissed.
                            sendOverSMS(data)
                            dialog.dismiss()
                        } else {
                            Toast.makeText(applicationContext, "Mobile number not found", Toast.LENGTH_SHORT).show()
                        }
                    } else {
                        Toast.makeText(applicationContext, "Mobile number not found", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })

        linVoicCall.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Dexter asks for CALL_PHONE at runtime; onSameThread makes its listener run on
                // the calling thread, here the main thread.
                Dexter.withActivity(this@SearchFromCRMActivity1)
                    .withPermissions(Manifest.permission.CALL_PHONE)
                    .withListener(object : MultiplePermissionsListener {
                        override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                            // If the permission is denied, nothing happens apart from the empty
                            // permanent-denial check below.
                            if (report.areAllPermissionsGranted()) {
                                if (data.mobile != null) {
                                    if (!data.mobile.equals("", ignoreCase = true)) {
                                        val callIntent = Intent(Intent.ACTION_CALL)
                                        callIntent.data = Uri.parse("tel:" + data.mobile)
                                        // ACTION_CALL needs CALL_PHONE to be granted; this
                                        // explicit check returns silently if it is not, instead of
                                        // letting startActivity throw.
                                        if (ActivityCompat.checkSelfPermission(
                                                mContext, Manifest.permission.CALL_PHONE
                                            ) != PackageManager.PERMISSION_GRANTED) {
                                            return
                                        }
                                        // ACTION_CALL starts the call directly, with no dialer
                                        // confirmation step.
                                        startActivity(callIntent)


                                    } else {
                                        Toast.makeText(applicationContext, "Mobile number not found", Toast.LENGTH_SHORT).show()
                                    }
                                } else {
                                    Toast.makeText(mContext, "mobile number not found.", Toast.LENGTH_SHORT).show()
                                }
                            }
                            // check for permanent denial of any permission
                            if (report.isAnyPermissionPermanentlyDenied) {
                            }
                        }

                        override fun onPermissionRationaleShouldBeShown(
                            permissions: List<PermissionRequest>, token: PermissionToken
                        ) {
                            // Continuing without a rationale makes the system permission prompt
                            // appear again.
                            token.continuePermissionRequest()
                        }
                    }).onSameThread().check()
            }
        })

        // The contact is returned to the calling screen as Gson JSON under "GetQRData" with
        // RESULT_OK. A missing mobile, company or email is sent as empty.
        linSaveContact.setOnClickListener {
            // Name is first and last name joined by a space; a missing mobile, company or email is
            // sent as "", as the comment above says.
            val cardInformation= CardInformation()
            cardInformation.name = data.fname+" "+data.lname
            cardInformation.phones = data.mobile ?: ""
            cardInformation.organisation = data.company ?: ""
            cardInformation.email = data.email ?: ""
            if (!MyUtils.isStringEmpty(cardInformation.name) && !MyUtils.isStringEmpty(cardInformation.name)) {
                val strCardInfo = Gson().toJson(cardInformation)
                val resultInt = Intent()
                resultInt.putExtra("GetQRData", strCardInfo)
                setResult(Activity.RESULT_OK, resultInt)
                dialog.dismiss()
                finish()
            }
        }
        // Cancel only closes the popup; the result list and the search stay in place.
        ivCancel.setOnClickListener {
            dialog.dismiss()
        }


        // The dialog field is assigned here, after every listener above is registered, which works
        // because those listeners read it only when clicked.
        dialog = alert.create()
        // show dialoge and bydefault transparent background

        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        dialog.show()
    }
    /**
     * Reloads the user's card from the database instead of reading the activity fields; the local
     * variables shadow those fields. It requires a first name, then a last name, then a
     * designation, showing a toast and stopping at the first one missing. An empty table makes
     * vcardDataList[0] throw, which the SMS click handler catches.
     */
    fun sendOverSMS(data: CRMSearchRes) {
        val vcardDataList = databaseHelper.myQrDetails

        val vcard =  Ezvcard.parse(vcardDataList[0].myQrDetails).first()
        var strFirstName=""
        var strLastName=""
        var strDesignation=""
        if (vcard.structuredNames.size > 0) {
            strFirstName = (vcard.structuredNames[0] as StructuredName).given ?: ""
            strLastName = (vcard.structuredNames[0] as StructuredName).family ?: ""

        }
        if (vcard.titles.size > 0) {
            val designation = (vcard.titles[0] as Title).value
            if (designation != null){
                strDesignation=designation
            }

        }

          // A blank last name (after trim) or an empty designation blocks the message even when a
          // first name is present.
          if (strFirstName.isNotEmpty()) {
              if (strLastName.trim().isEmpty()) {
                      Toast.makeText(mContext,"Please UpdateYour  Profile Last Name",Toast.LENGTH_SHORT).show()
                      return}
            if (strDesignation.isEmpty()) {

                    Toast.makeText(mContext,"Please Update Your Profile Designation",Toast.LENGTH_SHORT).show()

                    return}
            var shareInfo = ""
          // The greeting needs both contact names; if either is null, shareInfo stays "" and the
          // "enter both phone number and message" toast appears instead of the SMS app.
          if (data.fname!= null && data.lname != null){
          shareInfo = ("Hi " + data.fname + " " + data.lname + ", It was great to meet up. Let's stay connected here.\n\n- " + strFirstName + " " + strLastName + " ," + strDesignation + "\n\"Stay connected with ReachMePlus\"")}
            if (data.mobile != null) {
                // The number is trimmed, so a mobile made only of spaces counts as empty.
                val phoneNo:String=data.mobile!!.trim()
                val msg:String=shareInfo
            if (phoneNo.isNotEmpty() && msg.isNotEmpty()) {
                sendSMS(phoneNo,msg)
            } else {
                Toast.makeText(mContext, "Please enter both phone number and message.", Toast.LENGTH_SHORT).show()
            }}
            else {
                Toast.makeText(mContext, "Mobile number is not found", Toast.LENGTH_SHORT).show()
            }
        }
           else {
              Toast.makeText(mContext,"Please Update Your Profile First Name",Toast.LENGTH_SHORT).show()

        }
    }

    /**
     * Opens the default SMS app via an sms: URI with the text in the sms_body extra; the user
     * still has to press send. When no app resolves the intent, nothing happens.
     */
    private fun sendSMS(phoneNumber: String?, text: String?) {
        if (phoneNumber != null) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse("sms:$phoneNumber"))
            intent.putExtra("sms_body", text)
            try {
                if (intent.resolveActivity(packageManager) != null) {
                    mContext.startActivity(intent)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * With WhatsApp installed, it opens a send link restricted to that app's package, carrying the
     * number and URL-encoded text. Otherwise it shows a toast and opens the app's Play Store page,
     * and a missing store app is caught and printed.
     */
    @Throws(UnsupportedEncodingException::class)
    fun sendOverWhatsapp(mobileNo: String, info: String) {
        // Open WhatsApp if installed, otherwise send the user to its store page
        if (whatsappInstalledOrNot("com.whatsapp")) {
            try {
                val packageManager = mContext.packageManager
                val i = Intent(Intent.ACTION_VIEW)
                // URLEncoder encodes a space as "+" and a newline as "%0A", e.g. "Hi Ana" becomes
                // "Hi+Ana"; the number is inserted as given, without encoding.
                val url = "https://api.whatsapp.com/send?phone=" + mobileNo + "&text=" + URLEncoder.encode(info, "UTF-8")
                i.setPackage("com.whatsapp")
                i.setData(Uri.parse(url))
                // resolveActivity returns null when no activity in that package handles the link,
                // and then the tap does nothing.
                if (i.resolveActivity(packageManager) != null) {
                    mContext.startActivity(i)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            try {
                val uri = Uri.parse("market://details?id=com.whatsapp")
                val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                Toast.makeText(mContext, "WhatsApp not Installed", Toast.LENGTH_SHORT).show()
                startActivity(goToMarket)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, so reaching
     * the next line means it is present.
     */
    private fun whatsappInstalledOrNot(uri: String): Boolean {
        val pm: PackageManager = Objects.requireNonNull(mContext.packageManager)
        var app_installed = false
        app_installed = try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
        return app_installed
    }
}
