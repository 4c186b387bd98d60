/*
 * Searches a CRM for contacts by prefix of first name, last name and company, and lists the
 * matches with an index of first letters. When the view is created, the user's own vCard is read
 * from the local database into the profile fields. The search button checks the input and the
 * network, refreshes the access token if it has expired, and then sends an OData query through
 * Retrofit. Results are sorted by first name and handed to CRMContactAdapter; tapping a row opens
 * CRMcontactDetailPage. A RESULT_OK reply from that page passes its "GetQRData" on to
 * AddContactActivity. connectWithCRM is a separate request that posts a CRMRequest in FETCH mode.
 */
package com.norrolio.reachmePlus.vcard.fragments

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife

import com.google.android.material.snackbar.Snackbar
import com.norrolio.reachmePlus.vcard.R
import com.norrolio.reachmePlus.vcard.Activities.AddContactActivity
import com.norrolio.reachmePlus.vcard.Adapter.CRMContactAdapter
import com.norrolio.reachmePlus.vcard.Model.CRMRequest
import com.norrolio.reachmePlus.vcard.Model.CRMSearchRes
import com.norrolio.reachmePlus.vcard.Model.ContactDetails
import com.norrolio.reachmePlus.vcard.Utility.GenerateToken
import com.norrolio.reachmePlus.vcard.Utility.MyUtils
import com.norrolio.reachmePlus.vcard.Utility.Utils
import com.norrolio.reachmePlus.vcard.database.DatabaseHelper
import com.norrolio.reachmePlus.vcard.network.ApiClient
import com.norrolio.reachmePlus.vcard.network.ApiInterface
import com.norrolio.reachmePlus.vcard.recyclerview_index.AlphabetItem

import ezvcard.Ezvcard
import ezvcard.VCard
import ezvcard.property.Organization
import ezvcard.property.StructuredName

import java.util.Collections

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * ButterKnife binds the views in onCreateView, so every lateinit view field below can be used only
 * after that call.
 */
class CRMContactFragment : Fragment() {

    /**
     * The result list, shown only when a search returns at least one contact.
     */
    @BindView(R.id.recycler_log)
    lateinit var recycler_log: RecyclerView

    /**
     * The empty-state container, made visible together with textView when the result list is
     * empty.
     */
    @BindView(R.id.no_transactions)
    lateinit var no_transactions: ConstraintLayout

    @BindView(R.id.textView)
    lateinit var textView: TextView

    /**
     * The anchor view for the Snackbar shown on a 403 reply.
     */
    @BindView(R.id.root)
    lateinit var root_view: LinearLayout

    /**
     * The three search inputs are read both by validate and by the filter builder; a field counts
     * as filled when its text is not empty.
     */
    @BindView(R.id.edt_firstName)
    lateinit var id_firstName: EditText

    @BindView(R.id.edt_lastName)
    lateinit var id_lastName: EditText

    @BindView(R.id.edt_CompanyName)
    lateinit var id_CompanyName: EditText

    @BindView(R.id.btnSearchCRM)
    lateinit var id_btnSearchCRM: ImageView

    /**
     * Set in onCreateView; several methods use it with !!, so they assume the view has already
     * been created.
     */
    var mContext: Context? = null
    /**
     * Rebuilt for each result set, with one entry per distinct first letter that holds the index
     * of the first contact with that letter.
     */
    private var mAlphabetItems: List<AlphabetItem>? = null
    var dialog: Dialog? = null
    var logListAdapter: CRMContactAdapter? = null
    var mLayoutManager: LinearLayoutManager? = null
    /**
     * Built by getUserQRCodeInfo as given name, family name and mobile, separated by spaces.
     */
    var senderValue = ""

    /**
     * The user's own profile values, filled by getUserQRCodeInfo; the nullable ones stay null when
     * the vCard lacks that property.
     */
    var strFullName: String? = null
    var strMobileNo: String = ""
    var strEmail: String? = null
    var strEmail2: String? = null
    var strEmail3: String? = null
    var strStreet: String? = null
    var strCity: String? = null
    var strState: String? = null
    var strZipCode: String? = null
    var strCountry: String? = null
    var strOrganisation: String? = null
    var strDesignation: String? = null
    /**
     * These are non-null and default to "", and they are passed to the adapter and the detail
     * page; connectWithCRM adds a sender only when all of these, together with strMobileNo, are
     * non-empty.
     */
    var strFirstName: String = ""
    var strLastName: String = ""


    var databaseHelper: DatabaseHelper? = null

    /**
     * Binding must come first because the click listener and the later methods touch the bound
     * views; mContext and databaseHelper must be set before getUserQRCodeInfo, which uses both
     * with !!.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val mView = inflater.inflate(R.layout.crm_contact_list, null)
        ButterKnife.bind(this, mView)
        mContext = context
        databaseHelper = DatabaseHelper(mContext!!)
        mLayoutManager = LinearLayoutManager(mContext)

        // If the profile cannot be read, the error is logged and searching still works with the
        // default field values.
        try {
            getUserQRCodeInfo()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The click flow is validate, then the network check, then hiding the keyboard, then
        // getToken; a failure to hide the keyboard does not stop the search.
        id_btnSearchCRM.setOnClickListener {
            if (validate()) {
                if (MyUtils.isNetworkAvailable(mContext)) {
                    try {
                        Utils.hideSoftKeyboard(requireActivity() as Activity)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    getToken()
                } else
                    Toast.makeText(context, "Internet not available", Toast.LENGTH_SHORT).show()
            } else
                Toast.makeText(context, "Please enter name or company details", Toast.LENGTH_SHORT).show()
        }
        return mView
    }


    /**
     * When the stored token has expired, GenerateToken refreshes it and the search runs only if
     * the callback reports true; a false status ends the flow with no message.
     */
    private fun getToken() {
        //This will generate access token if it is expired
        if (MyUtils.isTokenExpired(requireContext())) {
            GenerateToken(requireContext(), (requireActivity() as Activity))
                .getAccessToken { status: Boolean ->
                    if (status) {
                        serachContactOnCRM()
                    }
                }
        } else {
            serachContactOnCRM()
        }
    }

    // Doubles single quotes so the value stays inside an OData string literal
    private fun escapeODataValue(value: CharSequence?): String = value.toString().replace("'", "''")

    /**
     * Shows a blocking progress dialog, reads the enterprise token from preferences (default ""),
     * builds the OData query options and enqueues the request. The dialog is dismissed in both
     * callbacks and in the catch block.
     */
    private fun serachContactOnCRM() {
        val progressDialog = ProgressDialog(context)
        try {
            progressDialog.setCancelable(false)
            progressDialog.setMessage("Please Wait...")
            progressDialog.setCancelable(false)
            progressDialog.show()
            val Enterprisetoken = MyUtils.getPref(
                requireContext(),
                resources.getString(R.string.sharedpreference_token),
                ""
            )
            val getValueService: ApiInterface? =
                ApiClient.getClient1(requireContext())?.create(ApiInterface::class.java)
            // $count asks the service to include a total count, and $select limits each returned
            // contact to the listed columns.
            val queryParams = HashMap<String, String>()
            queryParams["\$count"] = "true"
            queryParams["\$select"] =
                "fullname,firstname,lastname,mobilephone,company,emailaddress1,jobtitle,address1_line1,address1_city,address1_stateorprovince,address1_country,address1_postalcode"

            // The filter is chosen in this order: all three fields; then the pairs first+last,
            // last+company, first+company; then a single field, preferring last, then first, then
            // company. Example: first "Jo" and company "Ac" reach the first+company branch and
            // give "startswith(firstname,'Jo') and startswith(company,'Ac')". Quotes are escaped,
            // so "O'Ne" becomes 'O''Ne'.
            if (id_firstName.text.isNullOrEmpty().not() && id_lastName.text.isNullOrEmpty().not() && id_CompanyName.text.isNullOrEmpty().not()) {
                queryParams["\$filter"] =
                    "startswith(firstname,'${escapeODataValue(id_firstName.text)}') and startswith(lastname,'${escapeODataValue(id_lastName.text)}') and startswith(company,'${escapeODataValue(id_CompanyName.text)}')"
            } else if (id_firstName.text.isNullOrEmpty()
                    .not() && id_lastName.text.isNullOrEmpty().not()
            ) {
                queryParams["\$filter"] =
                    "startswith(firstname,'${escapeODataValue(id_firstName.text)}') and startswith(lastname,'${escapeODataValue(id_lastName.text)}')"
            } else if (id_lastName.text.isNullOrEmpty()
                    .not() && id_CompanyName.text.isNullOrEmpty().not()
            ) {
                queryParams["\$filter"] =
                    "startswith(lastname,'${escapeODataValue(id_lastName.text)}') and startswith(company,'${escapeODataValue(id_CompanyName.text)}')"
            } else if (id_firstName.text.isNullOrEmpty()
                    .not() && id_CompanyName.text.isNullOrEmpty().not()
            ) {
                queryParams["\$filter"] =
                    "startswith(firstname,'${escapeODataValue(id_firstName.text)}') and startswith(company,'${escapeODataValue(id_CompanyName.text)}')"
            } else {
                // At most one field is filled here, and validate guarantees at least one, so the
                // final else is reached only when the company field holds the text.
                if (id_lastName.text.isNullOrEmpty().not()) {
                    queryParams["\$filter"] = "startswith(lastname,'${escapeODataValue(id_lastName.text)}')"
                } else if (id_firstName.text.isNullOrEmpty().not()) {
                    queryParams["\$filter"] = "startswith(firstname,'${escapeODataValue(id_firstName.text)}')"
                } else
                    queryParams["\$filter"] = "startswith(company,'${escapeODataValue(id_CompanyName.text)}')"
            }
            // Expands the parent account so that each contact also carries that account's name.
            queryParams["\$expand"] = "parentcustomerid_account(\$select=name)"

            getValueService?.getContact(Enterprisetoken, queryParams)?.enqueue(object :
                Callback<CRMSearchRes> {
                override fun onResponse(
                    call: Call<CRMSearchRes>,
                    response: Response<CRMSearchRes>
                ) {
                    // Dismissed before the status code is checked, so the dialog closes for every
                    // HTTP reply.
                    progressDialog.dismiss()
                    try {
                        // Only a 200 reply with a body updates the list, and a 403 reply shows a
                        // Snackbar; any other code leaves the current list unchanged and shows
                        // nothing.
                        if (response.code() == 200) {
                            if (response.body() != null) {
                                // setLogAdapter applies !! to this list, so a null value throws
                                // there and is caught by the try around this block, leaving the
                                // screen as it was.
                                setLogAdapter(response.body()?.value)
                            }
                        } else if (response.code() == 403) {
                            val sb: Snackbar = Snackbar.make(
                                root_view,
                                "The user is not a member of the organization",
                                Snackbar.LENGTH_LONG
                            )
                            val view: View = sb.getView()
                            // Finds the Snackbar's message TextView and sets it to 18sp.
                            val tv = view.findViewById<View>(R.id.snackbar_text) as TextView
                            tv.textSize = 18f
                            sb.show()
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }

                // On a transport failure, the message is logged and the dialog is closed, with no
                // notice to the user.
                override fun onFailure(call: Call<CRMSearchRes>, t: Throwable) {
                    Log.e("error", t.message.toString())
                    progressDialog.dismiss()
                }

            })
        } catch (ex: Exception) {
            // Errors raised while building the request also close the dialog, so it does not stay
            // up and block the screen.
            progressDialog.dismiss()
            ex.printStackTrace()
        }
    }

    /**
     * Returns true when at least one of the three inputs has any text; the text is not trimmed, so
     * spaces alone count as input.
     */
    fun validate() = !TextUtils.isEmpty(
        id_firstName.text.toString()
    ) || !TextUtils.isEmpty(
        id_lastName.text.toString()
    ) || !TextUtils.isEmpty(
        id_CompanyName.text.toString()
    )


    /**
     * Uses only the first stored own-QR record and the first vCard parsed from its text, and
     * copies the name, emails, first address, organisation and title into the fields. With no
     * records nothing changes. Any exception is caught, which keeps whatever fields were already
     * set before the failure.
     */
    fun getUserQRCodeInfo() {
        try {
            val strImageFilePath: String = mContext!!.getSharedPreferences(
                "QRCODE_INFO",
                0
            ).getString("photoUri", "")!!
            val myQrDetails: List<ContactDetails> = databaseHelper!!.myQrDetails
            if (myQrDetails.size != 0) {
                val vcardValues: VCard = Ezvcard.parse(myQrDetails[0].myQrDetails).first()

                // The !! throws when the stored mobile is null, which skips all parsing below;
                // substring(0) returns the whole string.
                strMobileNo = myQrDetails[0].myQrMobileNo!!.substring(0)

                // Adding Name
                if (vcardValues.structuredNames.size > 0) {
                    strFirstName = (vcardValues.structuredNames[0] as StructuredName).given ?: ""
                    strLastName = (vcardValues.structuredNames[0] as StructuredName).family ?: ""

                    strFullName =
                        (vcardValues.structuredNames[0] as StructuredName).given + " " + (vcardValues.structuredNames[0] as StructuredName).family
                    // Example: given "Ana", family "Ruiz", mobile "555" gives "Ana Ruiz 555".
                    senderValue =
                        (vcardValues.structuredNames[0] as StructuredName).given + " " +
                                (vcardValues.structuredNames[0] as StructuredName).family +
                                " " + strMobileNo


                }

                // Adding Emails
                if (vcardValues.emails.size > 0) {
                    // The first email is copied as-is, even when null; the second and third are
                    // assigned only when non-null, so they never clear an earlier value.
                    strEmail = vcardValues.emails[0].value
                }
                if (vcardValues.emails.size > 1) {
                    val email2nd = vcardValues.emails[1].value
                    if (email2nd != null) strEmail2 = email2nd
                }
                if (vcardValues.emails.size > 2) {
                    val email3rd = vcardValues.emails[2].value
                    if (email3rd != null) strEmail3 = email3rd
                }

                // Adding Address
                if (vcardValues.addresses.size > 0) {
                    // Only non-null parts of the first address overwrite their fields;
                    // streetAddressFull joins the street lines into one string.
                    val street = vcardValues.addresses[0].streetAddressFull
                    val city = vcardValues.addresses[0].locality
                    val state = vcardValues.addresses[0].region
                    val zipcode = vcardValues.addresses[0].postalCode
                    val country = vcardValues.addresses[0].country
                    if (street != null) strStreet = street
                    if (city != null) strCity = city
                    if (state != null) strState = state
                    if (zipcode != null) strZipCode = zipcode
                    if (country != null) strCountry = country
                }

                if (vcardValues.addresses.size > 1) {
                    vcardValues.addresses[1].streetAddressFull
                    vcardValues.addresses[1].locality
                    vcardValues.addresses[1].region
                    vcardValues.addresses[1].postalCode
                    vcardValues.addresses[1].country
                }


                // Adding Organisation
                if (vcardValues.organizations.size > 0) {
                    // Takes the first component of the ORG value, and null when the property has
                    // no components.
                    val organisation: String? =
                        if ((vcardValues.organizations[0] as Organization).values.size > 0) (vcardValues.organizations[0] as Organization).values[0] as String else null
                    if (organisation != null) strOrganisation = organisation
                }


                // Adding Designation
                if (vcardValues.titles.size > 0) {
                    // The first TITLE value becomes the designation when it is non-null.
                    val desgnation = vcardValues.titles[0].value
                    if (desgnation != null) strDesignation = desgnation
                }
                if (vcardValues.telephoneNumbers.size > 2) {
                    vcardValues.telephoneNumbers[2].text
                }

                // Adding Website
                if (vcardValues.urls.size > 0) {
                    val webAddress = vcardValues.urls[0].value
                }

                if (vcardValues.urls.size > 1) {
                    val webAddress = vcardValues.urls[1].value
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Posts a FETCH request that carries the three search keywords, the account id and secret, the
     * device's ANDROID_ID and the type "android". It sends the value stored under
     * sharedpreference_EnterPriseAPI (default "") with the request. A non-200 reply or a failure
     * shows the unable-to-process toast.
     */
    private fun connectWithCRM(
        accId: String, secrete: String, firstnameKeyword: String,
        lastnameKeyword: String, organisationKeyword: String
    ) {
        try {
            val android_id = Settings.Secure.getString(
                mContext!!.contentResolver,
                Settings.Secure.ANDROID_ID
            )
            val retrofit = ApiClient.newClient(requireActivity() as Activity)
            val apiInterface = retrofit!!.create(ApiInterface::class.java)
            val Request_CRM = CRMRequest()
            Request_CRM.setAccountid(accId)
            Request_CRM.setSecrete(secrete)
            Request_CRM.setMode("FETCH")
            Request_CRM.setSearch_firstname(firstnameKeyword)
            Request_CRM.setSearch_lastname(lastnameKeyword)
            Request_CRM.setSearch_organisation(organisationKeyword)
            Request_CRM.setDeviceid(android_id)
            Request_CRM.setDevicetype("android")
            // The braces are literal text around the template values; for example, first "Ana",
            // last "Ruiz", mobile "555" send the sender "{Ana Ruiz} {555}".
            if (strFirstName != "" && strLastName != "" && strMobileNo != "") {
                Request_CRM.setMobile(strMobileNo)
                Request_CRM.setSender("{$strFirstName $strLastName} {$strMobileNo}")
            }


            // The dialog is shown only after the request object has been built, and each callback
            // dismisses it.
            val progressDialog = ProgressDialog(mContext)
            progressDialog.setCancelable(false) // set cancelable to false
            progressDialog.setMessage("Please Wait...") // set message
            progressDialog.setCancelable(false)
            progressDialog.show() // show progress dialog

            val Last_FetchDataDate = MyUtils.getPref(
                requireActivity(),
                resources.getString(R.string.sharedpreference_EnterPriseAPI),
                ""
            )
            val commonResponseCall = apiInterface.crmFectchContact(Request_CRM, Last_FetchDataDate)
            commonResponseCall.enqueue(object : Callback<List<CRMSearchRes>> {
                override fun onResponse(
                    call: Call<List<CRMSearchRes>>, response: Response<List<CRMSearchRes>>
                ) {
                    progressDialog.dismiss()
                    if (response.code() == 200) {
                        response.body()
                    } else {
                        Toast.makeText(
                            mContext, resources.getString(R.string.unable_to_process_your_request),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }

                override fun onFailure(call: Call<List<CRMSearchRes>>, t: Throwable) {
                    t.printStackTrace()
                    Toast.makeText(
                        mContext,
                        resources.getString(R.string.unable_to_process_your_request),
                        Toast.LENGTH_SHORT
                    ).show()
                    progressDialog.dismiss()
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * An empty list switches to the empty state; a non-empty list is sorted, indexed by first
     * letter, shown and given a new adapter. The !! throws on a null list.
     */
    fun setLogAdapter(responseData: List<CRMSearchRes.MValue>?) {


        if (responseData!!.isEmpty()) {
            no_transactions.visibility = View.VISIBLE
            textView.visibility = View.VISIBLE
            textView.setText("No CRM Contacts Found")
            recycler_log.visibility = View.GONE
        } else {
            try {
                // Sorts the response list in place, case-insensitively by first name, so that the
                // adapter and the alphabet positions see the same order. A null first name sorts
                // as an empty one.
                Collections.sort(
                    responseData
                ) { v1, v2 ->
                    (v1.firstname ?: "").lowercase()
                        .compareTo((v2.firstname ?: "").lowercase())
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The letters come from the sorted list, so each index points at the first contact
            // with that letter. Example: first names "adam", "Anna", "bob" and null give the items
            // (0,"A") and (2,"B"); the blank name is skipped.
            mAlphabetItems = ArrayList()
            (mAlphabetItems as ArrayList<AlphabetItem>).clear()
            val strAlphabets = ArrayList<String>()
            for (i in responseData.indices) {
                val s = (responseData[i].firstname ?: "").uppercase()
                if (s.trim { it <= ' ' }.isNotEmpty()) {
                    val word = s.substring(0, 1)
                    if (!strAlphabets.contains(word)) {
                        strAlphabets.add(word)
                        (mAlphabetItems as ArrayList<AlphabetItem>).add(
                            AlphabetItem(i, word, false)
                        )
                    }
                }
            }
            textView.visibility = View.GONE
            no_transactions.visibility = View.GONE
            recycler_log.visibility = View.VISIBLE
            // The same layout manager, created once in onCreateView, is reused on every search.
            recycler_log.layoutManager = mLayoutManager
            recycler_log.itemAnimator = DefaultItemAnimator()
            recycler_log.isNestedScrollingEnabled = false

            // Along with the results, the adapter receives the user's own first name, last name
            // and designation, with "" in place of a null designation.
            logListAdapter = CRMContactAdapter(
                mContext!!, responseData,
                strFirstName, strLastName, strDesignation ?: ""
            )

            recycler_log.adapter = logListAdapter
            // The listener is attached to each new adapter, and a row tap starts the detail page
            // with request code 1, which onActivityResult checks.
            logListAdapter!!.clickOnPhoneContact = (object : CRMContactAdapter.ClickPhoneContact {

                override fun getOnClickEvent(data: CRMSearchRes.MValue) {
                    val intent = Intent(context, CRMcontactDetailPage::class.java)
                    intent.putExtra("ContactData", data)
                    intent.putExtra("Firstname", strFirstName)
                    intent.putExtra("LastName", strLastName)
                    intent.putExtra("Designation", strDesignation)
                    startActivityForResult(intent, 1)

                }
            })

        }
    }


    /**
     * Only request code 1 with RESULT_OK is handled: the returned "GetQRData" string is wrapped in
     * a Bundle flagged fromCRM=true and sent to AddContactActivity under request code 405. data!!
     * throws when that reply carries no Intent.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            val getData = data!!.getStringExtra("GetQRData")
            val intent = Bundle()
            intent.putSerializable("GetQRData", getData)
            intent.putBoolean("fromCRM", true)
            val myIntent = Intent(mContext, AddContactActivity::class.java)
            myIntent.putExtras(intent)
            startActivityForResult(myIntent, 405)
        }
    }
}
