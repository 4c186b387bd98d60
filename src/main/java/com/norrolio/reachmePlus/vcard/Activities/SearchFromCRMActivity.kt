/*
 * Lets the user search a remote CRM for contacts and act on a chosen result. onCreate first loads
 * the owner's own card from the local database into the profile fields. Submitting a query then
 * sends the account id, secrete value, device id and, when the profile has a full name and mobile,
 * a sender string to the CRM fetch call. The returned list is sorted by first name and shown with
 * a letter fast scroller. Tapping a row opens a popup that messages or calls the contact, or
 * returns it to the calling screen as JSON. The profile fields must be loaded before any search or
 * share, which is why onCreate loads them first.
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
import android.os.Build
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

import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.ArrayList
import java.util.Collections
import java.util.Objects

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Receives row taps from the list adapter through its click interface; everything else is driven
 * from onCreate and the search box.
 */
class SearchFromCRMActivity : AppCompatActivity(), CRMLogListAdapter.OnClickConatctListner {


    @BindView(R.id.toolbarBack)
    lateinit var toolbarBack: ImageView

    @BindView(R.id.recycler_log)
    lateinit var recycler_log: RecyclerView

    @BindView(R.id.fast_scroller)
    lateinit var fast_scroller: RecyclerViewFastScroller

    @BindView(R.id.no_transactions)
    lateinit var no_transactions: TextView

    @BindView(R.id.id_search)
    lateinit var id_search: SearchView

    /**
     * Set by ButterKnife.bind in onCreate and released in onDestroy so the bound views are not
     * held after the screen is gone.
     */
    private var unbinder: Unbinder? = null
    var logListAdapter: CRMLogListAdapter? = null
    /**
     * The share popup currently built; its click listeners read this field at click time, so it
     * must be assigned before any of them can run.
     */
    var dialog: Dialog? = null

    /**
     * One entry per distinct first letter, each holding the list position where that letter first
     * appears; rebuilt on every search result.
     */
    private var mAlphabetItems: MutableList<AlphabetItem>? = null
    var mLayoutManager: LinearLayoutManager? = null
    /**
     * Owner's given name, family name and mobile joined by spaces, set only when the card has a
     * structured name.
     */
    var senderValue: String = ""

    //Contact Details
    var databaseHelper: DatabaseHelper? = null
    /**
     * Owner profile fields filled by getUserQRCodeInfo; while any of these three stays empty, the
     * CRM request is sent without mobile and sender.
     */
    var strFirstName = ""
    var strLastName = ""
    var strMobileNo = ""
    /**
     * Nullable profile fields stay null when the card has no matching property; strDesignation is
     * placed into the chat message text.
     */
    var strFullName: String? = null
    var strStreet: String? = null
    var strCity: String? = null
    var strState: String? = null
    var strZipCode: String? = null
    var strCountry: String? = null
    var strEmail: String? = null
    var strEmail2: String? = null
    var strEmail3: String? = null
    var strOrganisation: String? = null
    var strDesignation: String? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_search_from_crm)
        // Must run right after setContentView, since binding looks up the annotated views in the
        // layout just set.
        unbinder = ButterKnife.bind(this)
        databaseHelper = DatabaseHelper(this)
        mLayoutManager = LinearLayoutManager(this)

        // Loaded before any search so the request can carry the sender; a failure leaves the
        // profile fields at their defaults and the screen still opens.
        try {
            getUserQRCodeInfo()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        toolbarBack.setOnClickListener {
            // The keyboard is hidden before finishing because the search field is opened with
            // focus below.
            Utils.hideSoftKeyboard(this)
            finish()
        }

        // Opens the search field at start instead of showing only an icon; with
        // iconified-by-default off it stays expanded.
        id_search.onActionViewExpanded()
        id_search.setIconifiedByDefault(false)
        id_search.queryHint = "Search Contact"
        try {
            // Clears the background of the search field's inner plate; if the view is not found
            // the exception is caught and the default look stays.
            val v = id_search.findViewById<View>(R.id.search_plate)
            v.setBackgroundColor(resources.getColor(R.color.zxing_transparent))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        id_search.setOnClickListener {
            id_search.isIconified = false
        }

        id_search.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Searches only on submit, not on each keystroke. Account id and secrete come from
            // preferences with empty defaults; without a network only a toast is shown. Returning
            // false lets the SearchView carry out its default submit handling.
            override fun onQueryTextSubmit(query: String): Boolean {
                if (MyUtils.isNetworkAvailable(this@SearchFromCRMActivity)) {
                    val accId: String = MyUtils.getPref(this@SearchFromCRMActivity, resources.getString(R.string.sharedpreference_account_id), "")
                    val secrete: String = MyUtils.getPref(this@SearchFromCRMActivity, resources.getString(R.string.sharedpreference_secrete), "")
                    connectWithCRM(accId, secrete, query)

                } else Toast.makeText(applicationContext, "Internet not available", Toast.LENGTH_SHORT).show()
                return false
            }

            // Typing alone never changes the results; only a submit does.
            override fun onQueryTextChange(s: String): Boolean {
                return false
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // unbinder is null only if onCreate stopped before binding.
        if (unbinder != null) unbinder!!.unbind()
    }


    /**
     * Takes the first stored record, parses its vCard text with Ezvcard and keeps the first card.
     * An empty table leaves every field unchanged. A null mobile or a text with no card throws
     * inside and is caught, so fields set before that point keep their values.
     */
    fun getUserQRCodeInfo() {
        try {

            //SenderContact
            val pref = getSharedPreferences("QRCODE_INFO", MODE_PRIVATE)
            val capturedImageUri: String = pref!!.getString("photoUri", "")!!
            val conatctList = databaseHelper!!.myQrDetails
            if (conatctList.size != 0) {

                val vcardValues = Ezvcard.parse(conatctList[0].myQrDetails).first()
                // The not-null assertion throws when the record has no mobile, ending the parse
                // before any name or email is read.
                strMobileNo = conatctList[0].myQrMobileNo!!.substring(0)



                // Only the first structured name is used; given and family fall back to empty
                // strings for the first and last name fields.
                if (vcardValues.structuredNames.size > 0) {
                    strFirstName = vcardValues.structuredNames[0].given ?: ""
                    strLastName = vcardValues.structuredNames[0].family ?: ""
                    strFullName = vcardValues.structuredNames[0].given + " " + vcardValues.structuredNames[0].family
                    senderValue = vcardValues.structuredNames[0].given + " " + vcardValues.structuredNames[0].family + " " + strMobileNo
                }

                //----------for Email Id 1--------------/
                if (vcardValues.emails.size > 0) {
                    val email: String = vcardValues.emails[0].value
                    strEmail = email
                }

                //----------for Email Id 2--------------/
                if (vcardValues.emails.size > 1) {
                    val temp = vcardValues.emails[1].value
                    if (temp != null) {
                        strEmail2 = temp
                    }
                }

                //----------for Email Id 3--------------/
                if (vcardValues.emails.size > 2) {
                    val tempE3 = vcardValues.emails[2].value
                    if (tempE3 != null) {
                        strEmail3 = tempE3
                    }
                }

                //----------for Address --------------//
                if (vcardValues.addresses.size > 0) {
                    val Street = vcardValues.addresses[0].streetAddressFull
                    val City = vcardValues.addresses[0].locality
                    val State = vcardValues.addresses[0].region
                    val ZipCode = vcardValues.addresses[0].postalCode
                    val Country = vcardValues.addresses[0].country

                    if (Street != null) {
                        strStreet = Street
                    }
                    if (City != null) {
                        strCity = City
                    }
                    if (State != null) {
                        strState = State
                    }
                    if (ZipCode != null) {
                        strZipCode = ZipCode
                    }

                    if (Country != null) {
                        strCountry = Country
                    }
                }

                //----------for Address 2--------------//
                if (vcardValues.addresses.size > 1) {
                    val Street2 = vcardValues.addresses[1].streetAddressFull
                    val City2 = vcardValues.addresses[1].locality
                    val State2 = vcardValues.addresses[1].region
                    val ZipCode2 = vcardValues.addresses[1].postalCode
                    val Country2 = vcardValues.addresses[1].country
                }

                //------------for Organisation  Name---------------//
                if (vcardValues.organizations.size > 0) {
                    // The organisation's first value is taken; an organisation with no values
                    // leaves strOrganisation unchanged.
                    val orgName = if (vcardValues.organizations[0].values.size > 0) vcardValues.organizations[0].values[0] as String else null
                    if (orgName != null) {
                        strOrganisation = orgName
                    }
                }

                //--------------for Designation---------------//
                if (vcardValues.titles.size > 0) {
                    val designation = vcardValues.titles[0].value
                    if (designation != null) {
                        strDesignation = designation
                    }
                }

                if (vcardValues.telephoneNumbers.size > 2) {
                    val thirdPhone = vcardValues.telephoneNumbers[2].text
                }

                if (vcardValues.urls.size > 0) {
                    val webAddress: String = vcardValues.urls[0].value
                }

                if (vcardValues.urls.size > 1) {
                    val webAddress1 = vcardValues.urls[1].value
                }

            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Sends one keyword as the first name, last name and organisation search fields of a FETCH
     * request, then enqueues the call; results reach setLogAdapter through the callback. The
     * progress dialog is dismissed in both callbacks. An exception while building the request is
     * caught, and if it happens before show no dialog appears.
     */
    private fun connectWithCRM(accId: String, secrete: String, keyword: String) {
        try {
            // The Android ID from Settings.Secure is sent as the device id.
            val android_id = Settings.Secure.getString(contentResolver,
                    Settings.Secure.ANDROID_ID)
            val retrofit = ApiClient.newClient(this)
            val apiInterface = retrofit!!.create(ApiInterface::class.java)
            val request = CRMRequest()
            request.setAccountid(accId)
            request.setSecrete(secrete)
            request.setMode("FETCH")
            request.setSearch_firstname(keyword)
            request.setSearch_lastname(keyword)
            request.setSearch_organisation(keyword)
            request.setDeviceid(android_id)
            request.setDevicetype("android")

            // Mobile and sender are added only when first name, last name and mobile are all
            // non-empty; e.g. first "A", last "B", mobile "123" gives sender "{A B} {123}".
            if (!strFirstName.contentEquals("") && !strLastName.contentEquals("") && !strMobileNo.contentEquals("")) {
                request.setMobile(strMobileNo)
                request.setSender("{" + strFirstName + " " + strLastName + "} {" + strMobileNo + "}")
            }

            // Blocks the screen until the call answers; not cancelable, so back cannot dismiss it.
            val progressDialog = ProgressDialog(this)
            progressDialog.setCancelable(false)
            progressDialog.setMessage("Please Wait...")
            progressDialog.setCancelable(false)
            progressDialog.show()

            // A stored last-fetch value from preferences goes with the request, empty when none
            // was saved.
            val lastFetchDataDate = MyUtils.getPref(this, resources.getString(R.string.sharedpreference_EnterPriseAPI), "")
            val commonResponseCall = apiInterface.crmFectchContact(request, lastFetchDataDate)
            commonResponseCall!!.enqueue(object : Callback<List<CRMSearchRes>> {
                override fun onResponse(call: Call<List<CRMSearchRes>>, response: Response<List<CRMSearchRes>>) {
                    progressDialog.dismiss()
                    // Only status 200 with a body updates the list. A 200 with no body just closes
                    // the dialog and leaves the old list showing. Any other status gives a toast.
                    if (response.code() == 200) {
                        if (response.body() != null) {
                            setLogAdapter(response.body()!!)
                        }
                    } else {
                        Toast.makeText(this@SearchFromCRMActivity, resources.getString(R.string.unable_to_process_your_request), Toast.LENGTH_SHORT).show()
                    }
                }

                // Network or parsing failure shows a toast and closes the dialog; the list is left
                // untouched.
                override fun onFailure(call: Call<List<CRMSearchRes>>, t: Throwable) {
                    t.printStackTrace()
                    Toast.makeText(this@SearchFromCRMActivity, resources.getString(R.string.unable_to_process_your_request), Toast.LENGTH_SHORT).show()
                    progressDialog.dismiss()
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Shows the empty label for an empty result. Otherwise it sorts the list in place by first
     * name ignoring case, builds the letter index and attaches a new adapter and the fast
     * scroller. An immutable list makes the sort throw; that is caught and the unsorted order is
     * shown.
     */
    fun setLogAdapter(list: List<CRMSearchRes>) {

        if (list.isEmpty()) {
            no_transactions!!.visibility = View.VISIBLE
            recycler_log!!.visibility = View.GONE
            fast_scroller!!.visibility = View.GONE
        } else {
            try {
                // A null first name throws during the sort; the exception is caught and the list
                // is shown in whatever order it then has.
                Collections.sort(list, { firstContact, secondContact -> firstContact!!.getFname()!!.lowercase().compareTo(secondContact.getFname()!!.lowercase()) })
            } catch (e: Exception) {
                e.printStackTrace()
            }

            mAlphabetItems = ArrayList()
            mAlphabetItems!!.clear()
            val strAlphabets = ArrayList<String>()
            // Letters come from the uppercased first name, so "adam", "Alan", "bob" at positions
            // 0, 1, 2 give entries A→0 and B→2.
            for (j in list.indices) {
                val name = (list[j].getFname() ?: "").uppercase()
                // Names of only whitespace are skipped so substring never runs on an empty string;
                // the letter itself is taken from the untrimmed name.
                if (name.trim { it <= ' ' }.isNotEmpty()) {
                    val word = name.substring(0, 1)
                    if (!strAlphabets.contains(word)) {
                        strAlphabets.add(word)
                        val mAlphabetItem = AlphabetItem(j, word, false)
                        mAlphabetItems!!.add(mAlphabetItem)
                    }
                }
            }

            no_transactions!!.visibility = View.GONE
            recycler_log!!.visibility = View.VISIBLE
            fast_scroller!!.visibility = View.VISIBLE
            recycler_log!!.layoutManager = mLayoutManager
            recycler_log!!.itemAnimator = DefaultItemAnimator()
            logListAdapter = CRMLogListAdapter(this, list)
            // Nested scrolling is off so the list keeps its scroll to itself rather than passing
            // it to a parent.
            recycler_log!!.isNestedScrollingEnabled = false
            recycler_log!!.adapter = logListAdapter
            // The scroller gets the view first and then the letter positions it jumps to.
            fast_scroller!!.setRecyclerView(recycler_log)
            fast_scroller!!.setUpAlphabet(mAlphabetItems)
        }


    }

    /**
     * Called by the adapter on a row tap; any exception while building the popup is caught so the
     * list stays usable.
     */
    override fun onContactCLick(adapterPosition: Int, data: CRMSearchRes) {

        try {
            showPopupForShare(data)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Builds a non-cancelable popup with four actions for the tapped contact. The listeners are
     * attached before the dialog exists and reach it through the dialog field, which is assigned
     * and shown at the end.
     */
    private fun showPopupForShare(data: CRMSearchRes?) {
        val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val alertLayout = inflater.inflate(R.layout.popup_share_crm_contact, null)
        val alert = AlertDialog.Builder(this, R.style.CustomDialog)
        alert.setView(alertLayout)
        alert.setCancelable(false)


        val txtHeader = alertLayout.findViewById<TextView>(R.id.txtHeader)
        val ivCancel = alertLayout.findViewById<ImageView>(R.id.ivCancel)
        val linWhatsapp = alertLayout.findViewById<LinearLayout>(R.id.linWhatsapp)
        val linMsg = alertLayout.findViewById<LinearLayout>(R.id.linMsg)
        val linVoicCall = alertLayout.findViewById<LinearLayout>(R.id.linVoicCall)
        val linSaveContact = alertLayout.findViewById<LinearLayout>(R.id.linSaveContact)

        txtHeader.text = "Share your contact details"

        linWhatsapp.setOnClickListener {
            try {
                // A null or empty mobile shows the same toast and the popup stays open.
                if (data!!.getMobile() != null) {
                    if (!"".equals(data!!.getMobile(), ignoreCase = true)) {
                        // Uses the profile fields loaded in onCreate, whereas the SMS path reads
                        // the card again.
                        var shareInfo = "Hi ${data.getFname()} ${data.getLname()}, It was great to meet up. Let's stay connected here.\n\n- ${strFirstName} ${strLastName} , ${strDesignation}\n\"Stay connected with ReachMePlus\""
                        // The chat app is opened only on API 23 and up, but the popup closes
                        // either way once a number exists.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            sendOverWhatsapp(data.getMobile(), shareInfo)
                        }
                        dialog!!.dismiss()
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

        linMsg.setOnClickListener {
            try {
                if (data!!.getMobile() != null) {
                    if (!"".equals(data!!.getMobile(), ignoreCase = true)) {
                        // sendOverSMS runs its own profile checks and toasts; the popup is closed
                        // after it returns, whichever way it ended.
                        sendOverSMS(data!!)
                        dialog!!.dismiss()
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

        linVoicCall.setOnClickListener {
            // Permission is requested through Dexter on each tap; its outcome arrives in
            // onPermissionsChecked.
            Dexter.withActivity(this)
                    .withPermissions(
                            Manifest.permission.CALL_PHONE).withListener(object : MultiplePermissionsListener {
                        // The call starts only when every requested permission was granted and a
                        // non-empty mobile exists; ACTION_CALL dials without a further prompt.
                        override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                            if (report.areAllPermissionsGranted()) {
                                if (data!!.getMobile() != null) {
                                    if (!"".equals(data!!.getMobile(), ignoreCase = true)) {
                                        val intent = Intent(Intent.ACTION_CALL)
                                        intent.data = Uri.parse("tel:" + data!!.getMobile())
                                        // The platform's own permission check guards
                                        // startActivity, because ACTION_CALL needs CALL_PHONE
                                        // granted.
                                        if (ActivityCompat.checkSelfPermission(this@SearchFromCRMActivity, Manifest.permission.CALL_PHONE!!) != PackageManager.PERMISSION_GRANTED) {
                                            // Permission missing: no call is placed
                                        } else startActivity(intent)
                                    } else {
                                        Toast.makeText(applicationContext, "Mobile number not found", Toast.LENGTH_SHORT).show()
                                    }
                                } else {
                                    Toast.makeText(this@SearchFromCRMActivity, "mobile number not found.", Toast.LENGTH_SHORT).show()
                                }
                            }
                            if (report.isAnyPermissionPermanentlyDenied) {
                            }
                        }

                        // Continues the request with no rationale screen, so the system permission
                        // dialog is shown directly.
                        override fun onPermissionRationaleShouldBeShown(permissions: List<PermissionRequest>, token: PermissionToken) {
                            token.continuePermissionRequest()
                        }
                    }).onSameThread()
                    .check()

        }

        // Hands the chosen contact back to the caller as Gson JSON under "GetQRData" and closes
        // this screen. A missing mobile, company or email is stored as an empty string.
        linSaveContact.setOnClickListener {
            val cardInformation = CardInformation()
            cardInformation.name = data!!.getFname() + " " + data.getLname()
            cardInformation.phones = data.getMobile() ?: ""
            cardInformation.organisation = data.getCompany() ?: ""
            cardInformation.email = data.getEmail() ?: ""
            if (!MyUtils.isStringEmpty(cardInformation.name) && !MyUtils.isStringEmpty(cardInformation.name)) {
                val gson = Gson()
                val strCardInfo = gson.toJson(cardInformation)
                val resultInt = Intent()
                resultInt.putExtra("GetQRData", strCardInfo)
                setResult(Activity.RESULT_OK, resultInt)
                dialog?.dismiss()
                finish()
            }
        }

        ivCancel.setOnClickListener {
            dialog!!.dismiss()
        }

        // Created only after every listener is attached; the transparent background leaves only
        // the inflated layout drawn as the popup.
        dialog = alert.create()
        if (dialog != null) {
            val window = dialog!!.window
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        if (dialog != null) {
            dialog!!.show()
        }
    }


    /**
     * Reads the owner's name and designation again from the first stored card. It requires first
     * name, then last name, then designation, showing a toast and stopping at the first one
     * missing. An empty card table makes the list lookup throw, which the popup listener catches.
     */
    private fun sendOverSMS(data: CRMSearchRes) {

        val conatctList = databaseHelper!!.myQrDetails
        var firstName = ""
        var lastName = ""
        var design = ""


        val vcardValues = Ezvcard.parse(conatctList[0].myQrDetails).first()

        if (vcardValues.structuredNames.size > 0) {
            firstName = vcardValues.structuredNames[0].given ?: ""
            lastName = vcardValues.structuredNames[0].family ?: ""
        }

        if (vcardValues.titles.size > 0) {
            val desgnation = vcardValues.titles[0].value
            if (desgnation != null) {
                design = desgnation
            }
        }


        if (firstName.isNotEmpty()) {
            // A last name of only whitespace counts as missing.
            if (lastName.trim { it <= ' ' }.isEmpty()) {
                Toast.makeText(this, "Please UpdateYour  Profile Last Name", Toast.LENGTH_SHORT).show()
                return
            }
            if (design.isEmpty()) {
                Toast.makeText(this, "Please Update Your Profile Designation", Toast.LENGTH_SHORT).show()
                return
            }

            var shareInfo = ""
            // The message is built only when the contact has both names; otherwise it stays empty
            // and the check below shows the toast asking for both.
            if (data.getFname() != null && data.getLname() != null) {
                shareInfo = "Hi ${data.getFname()} ${data.getLname()}, It was great to meet up. Let's stay connected here.\n\n- $firstName $lastName ,$design\n" +
                        "\"Stay connected with ReachMePlus\""

            }

            if (data.getMobile() != null) {

                // The number is trimmed before use; e.g. " 123 " becomes "123".
                val phoneNo = data.getMobile()!!.trim { it <= ' ' }
                val msg = shareInfo
                if (phoneNo.isNotEmpty() && msg.isNotEmpty()) {
                    sendSMS(phoneNo, msg)
                } else {
                    Toast.makeText(this, "Please enter both phone number and message.", Toast.LENGTH_SHORT).show()
                }

            } else {
                Toast.makeText(this, "Mobile number is not found", Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(this, "Please Update Your Profile First Name", Toast.LENGTH_SHORT).show()
        }

    }

    /**
     * Opens an SMS app with the number in the sms: URI and the text in the sms_body extra; it does
     * not send by itself. Nothing happens when no app handles the intent.
     */
    private fun sendSMS(phoneNumber: String?, text: String) {

        if (phoneNumber != null) {
            val sendIntent = Intent(Intent.ACTION_VIEW, Uri.parse("sms:$phoneNumber"))
            sendIntent.putExtra("sms_body", text)
            try {
                if (sendIntent.resolveActivity(packageManager) != null) {
                    startActivity(sendIntent)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }


    /**
     * If the chat app's package is installed, opens its send link, restricted to that package.
     * Otherwise it shows a toast and opens the store page, catching the error when no app handles
     * market URIs.
     */
    private fun sendOverWhatsapp(mobileNo: String?, info: String) {
        if (whatsappInstalledOrNot("com.whatsapp")) {
            try {
                val pm = packageManager
                val i = Intent(Intent.ACTION_VIEW)

                try {
                    // Only the text is URL-encoded; the number goes into the query as given. For
                    // example, the text "Hi there" becomes "Hi+there".
                    val url = "https://api.whatsapp.com/send?phone=$mobileNo&text=" + URLEncoder.encode(info, "UTF-8")
                    i.setPackage("com.whatsapp")
                    i.setData(Uri.parse(url))
                    if (i.resolveActivity(pm) != null) {
                        startActivity(i)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else {
            try {
                val uri = Uri.parse("market://details?id=com.whatsapp")
                val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                Toast.makeText(this, "WhatsApp not Installed", Toast.LENGTH_SHORT).show()
                startActivity(goToMarket)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Returns true when the package manager knows the package name; getPackageInfo throws
     * NameNotFoundException otherwise, which maps to false.
     */
    private fun whatsappInstalledOrNot(uri: String): Boolean {
        val pm = Objects.requireNonNull<PackageManager>(packageManager)
        var app_installed: Boolean
        app_installed = try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false

        }

        return app_installed
    }


}
