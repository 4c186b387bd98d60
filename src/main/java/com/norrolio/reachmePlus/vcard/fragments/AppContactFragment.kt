/*
 * Shows the locally stored contacts in a list grouped by group name, with a group picker and a
 * search box that re-filter a fresh database read. onCreateView loads contacts from DatabaseHelper
 * through fetchAppContacts, applies an optional "groupName" argument in init, and calls the
 * enterprise export endpoint whenever the stored fetch date differs from today. Every view of the
 * data goes through setLogAdapter. It sorts the contacts, marks the first contact of each group as
 * a header, buckets them by group and hands the buckets to AppContactAdapter. The contactDetails,
 * GroupNameList and adapter fields are replaced on each rebuild and hold the result of the most
 * recent one.
 */
package com.norrolio.reachmePlus.vcard.fragments

import android.app.ProgressDialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import butterknife.BindView
import butterknife.ButterKnife

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.norrolio.reachmePlus.vcard.Adapter.AppContactAdapter
import com.norrolio.reachmePlus.vcard.Model.AppGroupName
import com.norrolio.reachmePlus.vcard.Model.ContactDetails
import com.norrolio.reachmePlus.vcard.Model.EnterpriseExportContactsResponse
import com.norrolio.reachmePlus.vcard.Model.ForceUpdateReq
import com.norrolio.reachmePlus.vcard.R
import com.norrolio.reachmePlus.vcard.Utility.MyUtils
import com.norrolio.reachmePlus.vcard.database.DatabaseHelper
import com.norrolio.reachmePlus.vcard.network.ApiClient
import com.norrolio.reachmePlus.vcard.network.ApiInterface

import ezvcard.Ezvcard

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Collections
import java.util.Date
import java.util.HashMap
import java.util.Locale

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AppContactFragment : Fragment() {
    @BindView(R.id.txt_group_name)
    lateinit var txt_group_name: TextView

    @BindView(R.id.linear_spinner)
    lateinit var linear_spinner: LinearLayout

    @BindView(R.id.top_linear)
    lateinit var top_linear: LinearLayout
    @BindView(R.id.layoutFirstLoad)
    lateinit var layoutFirstLoad: RelativeLayout

    @BindView(R.id.phoneSearchClose)
    lateinit var phoneSearchClose: ImageView

    var progressDialog: ProgressDialog? = null
    var mLayoutManagerForApp: LinearLayoutManager? = null
    /**
     * Holds the latest full read from the database; each filter path clears it and replaces it
     * with a fresh read rather than filtering a cached copy.
     */
    var contactDetails: MutableList<ContactDetails>? = ArrayList()
    /**
     * Adapter data built by setLogAdapter: one AppGroupName per group name, each holding that
     * group's contacts.
     */
    lateinit var GroupNameList: MutableList<AppGroupName>
    var logListAdapter: AppContactAdapter? = null
    var recycler_Phone: RecyclerView? = null
    /**
     * Flat list from the last setLogAdapter pass, ordered by group name, in which a group's first
     * contact carries itemType 1 and later ones itemType 2.
     */
    var FilterContactDetails: MutableList<ContactDetails> = ArrayList()
    var no_transactions: TextView? = null
    /**
     * Group names already met during the current setLogAdapter pass; cleared at the start of each
     * pass so header selection starts fresh.
     */
    var GroupNameDetails = ArrayList<String>()

    var swipToRefresh: SwipeRefreshLayout? = null

    @BindView(R.id.edtPhoneSearch)
    lateinit var edtPhoneSearch: EditText


    var searchIcon: ImageView? = null
    var searchBarPhoneLinear: LinearLayout? = null
    lateinit var strCurrentDate: String
    /**
     * Group last chosen in the picker dialog; it is read only inside that dialog's callback to
     * filter by exact name.
     */
    var strGroupName: String? = null

    /**
     * Group passed in through the "groupName" argument; an empty value means no initial group
     * filter.
     */
    var groupName: String = ""

    var databaseHelper: DatabaseHelper? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val mView = inflater.inflate(R.layout.app_contact_fragment, null)
        // Binds the @BindView fields; this must run before fetchAppContacts below, which touches
        // layoutFirstLoad, top_linear and txt_group_name.
        ButterKnife.bind(this, mView)
        recycler_Phone = mView.findViewById<RecyclerView>(R.id.recycler_Phone)
        no_transactions = mView.findViewById<TextView>(R.id.no_transactions)
        swipToRefresh = mView.findViewById<SwipeRefreshLayout>(R.id.swipToRefresh)
        searchIcon = mView.findViewById<ImageView>(R.id.search_icon)
        searchBarPhoneLinear = mView.findViewById<LinearLayout>(R.id.searchBarPhoneLinear)

        // Must exist before fetchAppContacts, which reads every contact through it.
        databaseHelper = DatabaseHelper(requireContext()) // Create an instance of the SQLite database helper
        // Fills the list before the arguments are read, so the first render is unfiltered; init
        // later narrows it when a group name was passed.
        fetchAppContacts()
        swipToRefresh!!.setColorSchemeResources(R.color.colorPrimary)
        swipToRefresh!!.setOnRefreshListener {
            // The spinner is stopped at once because the reload is a direct database read; pulling
            // to refresh does not call the network API.
            swipToRefresh!!.isRefreshing = false
            fetchAppContacts()
        }

        searchBarPhoneLinear!!.setOnClickListener {
            edtPhoneSearch.requestFocus()
        }


        if (arguments!=null){
            // getString with a default gives an empty string when the key is absent, so groupName
            // stays non-null.
            groupName = arguments?.getString("groupName","")!!
            Log.e("groupName_ACF",groupName)
        }

        // Day stamp in year_month_day form, compared as a string with the stored last fetch date;
        // the API runs on every creation until a 200 response saves today's stamp.
        strCurrentDate = SimpleDateFormat("yyyy_MM_dd", Locale.getDefault()).format(Date())
        Log.e("CurrentDate", strCurrentDate)
        val Last_FetchDataDate = MyUtils.getPref(
            requireContext(),
            resources.getString(R.string.sharedpreference_ExportEnterpriseDataFetchdate),
            ""
        )

        // An empty stored value, as on first launch, never equals the stamp, so the first run
        // always calls the API.
        if (!Last_FetchDataDate.contentEquals(strCurrentDate)) {
            CallingEnterpriseExportContactsAPI()
        }
        // Runs after groupName is set, since init uses it to apply the initial group filter.
        init()
        return mView
    }

    /**
     * Wires the group picker, the search box and its clear button, and applies the
     * argument-supplied group filter; every path rebuilds from a fresh database read and renders
     * through setLogAdapter.
     */
    fun init() {

        GroupNameList = ArrayList()

        // Opens the group picker, passing "All" as the load-all option and the current label as
        // the selected group.
        linear_spinner.setOnClickListener(View.OnClickListener {
            val searchGroupFragment = SearchGroupFragment()
            val fragmentTransaction1 = Bundle()
            fragmentTransaction1.putString("LOAD_ALL", "All")
            fragmentTransaction1.putString("selected_grp",txt_group_name.text.toString())
            searchGroupFragment.setArguments(fragmentTransaction1)
            searchGroupFragment.show(requireActivity().fragmentManager, searchGroupFragment.tag)
            searchGroupFragment.setListenerContry(object : SearchGroupFragment.ListenCountryModel {
                override fun getCountry(strCountry: String, pos: Int) {

                    txt_group_name.text = strCountry
                    strGroupName = strCountry
                    // Choosing "All" shows every contact; any other choice keeps only contacts
                    // whose columnGroupName equals the choice exactly, case included.
                    if(strCountry.equals("All"))
                    {
                        contactDetails?.clear()
                        contactDetails = databaseHelper?.allConactsDetails
                        contactDetails?.let { setLogAdapter(it) }
                    }
                    else{
                        val FilterArrayList: MutableList<ContactDetails> = ArrayList()
                        contactDetails?.clear()
                        contactDetails = databaseHelper?.allConactsDetails
                        for (i in contactDetails!!.indices) {
                            if (contactDetails!![i].columnGroupName == strGroupName) {
                                FilterArrayList.add(contactDetails!![i])
                            }
                        }
                        setLogAdapter(FilterArrayList)
                    }
                }
            })
        })
        // Applies the argument group with the same exact-match rule as the picker; the label is
        // left as set by fetchAppContacts.
        if(groupName!=""){

            val FilterArrayList: MutableList<ContactDetails> = ArrayList()
            contactDetails?.clear()
            contactDetails = databaseHelper?.allConactsDetails
            for (i in contactDetails!!.indices) {
                if (contactDetails!![i].columnGroupName == groupName) {
                    FilterArrayList.add(contactDetails!![i])
                }
            }
            setLogAdapter(FilterArrayList)

        }

        edtPhoneSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                /* empty */
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                /* empty */
            }

            // Each edit rereads the database and filters from scratch, so deleting characters
            // widens the result; when the read is null or empty nothing on screen changes.
            override fun afterTextChanged(s: Editable) {
                contactDetails?.clear()
                contactDetails = databaseHelper?.allConactsDetails
                if (contactDetails != null && contactDetails!!.isNotEmpty()) {
                    val query = s.toString().lowercase()

                    // An empty query hides the clear icon and shows the full list.
                    if (TextUtils.isEmpty(query)) {
                        phoneSearchClose.visibility = View.GONE
                        setLogAdapter(contactDetails!!)

                    } else {
                        phoneSearchClose.visibility = View.VISIBLE
                        val FilterArrayList: MutableList<ContactDetails> = ArrayList()
                        for (item in contactDetails!!) {
                            val nametext = item.name!!.lowercase()
                            // The second word is tested only when the name has exactly two
                            // space-separated words: for "Ana Ruiz" the query "ru" matches, but
                            // for "Ana Maria Ruiz" it does not, since lastnametext stays empty.
                            val lname = item.name!!.split(" ".toRegex()).toTypedArray()
                            var lastnametext = ""
                            if (lname.size == 2) {
                                lastnametext = lname[1].lowercase()
                            }
                            val mobiletext = item.mobileNo!!.lowercase()

                            // All three tests are prefix matches on lowercased text, so "55"
                            // matches a mobile number only when the number starts with it.
                            if (nametext.startsWith(query) || lastnametext.startsWith(query) || mobiletext.startsWith(query)) {
                                FilterArrayList.add(item)
                            }

                        }
                        setLogAdapter(FilterArrayList)
                    }
                }
            }
        })
        // setText("") runs the watcher synchronously, which rebuilds GroupNameList from the full
        // database list when that list is non-empty; the new adapter then wraps whatever
        // GroupNameList holds at that point.
        phoneSearchClose.setOnClickListener {
            swipToRefresh!!.visibility = View.VISIBLE
            edtPhoneSearch.setText("")
            logListAdapter = AppContactAdapter(requireContext(), GroupNameList, this)
            recycler_Phone!!.adapter = logListAdapter
            logListAdapter!!.notifyDataSetChanged()
            phoneSearchClose.visibility = View.GONE
        }

    }

    /**
     * Case-insensitive substring search over name, email, organisation, designation and mobile
     * number; the query is lowercased and stripped of leading and trailing spaces and control
     * characters. A blank query returns an empty list rather than every item, and "acme" matches
     * any contact whose organisation contains "Acme".
     */
    fun filter(dirStudentListItemArrayList: List<ContactDetails>, query: String): ArrayList<ContactDetails> {
        val filteredModelList = ArrayList<ContactDetails>()

        try {
            val charText = query.lowercase().trim { it <= ' ' }
            if (charText == "") {
                return filteredModelList
            }
            for (model in dirStudentListItemArrayList) {
                // A null in any of these fields throws, the catch below absorbs it, and the method
                // returns the matches found before that contact.
                val nametext = model.name!!.lowercase()
                val mobiletext = model.mobileNo!!.lowercase()
                val emailtext = model.email!!.lowercase()
                val Organistaiontext = model.organisation!!.lowercase()
                val Designationtext = model.designation!!.lowercase()
                if (nametext.contains(charText) || emailtext.contains(charText) || Organistaiontext.contains(charText)
                    || Designationtext.contains(charText) || mobiletext.contains(charText)
                ) {
                    filteredModelList.add(model)
                }
            }

        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        return filteredModelList
    }

    /**
     * Turns a flat contact list into the grouped data that AppContactAdapter renders and installs
     * a new adapter on the RecyclerView; an empty list instead shows the no_transactions view and
     * hides the list.
     */
    fun setLogAdapter(list: List<ContactDetails>) {
        GroupNameList = ArrayList()
        GroupNameDetails.clear()
        // Empty input leaves the current adapter in place and only swaps which views are visible.
        if (list.isEmpty()) {
            swipToRefresh?.visibility = View.GONE
            no_transactions?.visibility = View.VISIBLE
            logListAdapter?.notifyDataSetChanged()
        } else {
            no_transactions!!.visibility = View.GONE
            swipToRefresh?.visibility = View.VISIBLE
            // Sorts the caller's list in place by lowercase name, so the first contact met for
            // each group below is the alphabetically first one.
            Collections.sort(list) { o1, o2 ->
                o1.name!!.lowercase().compareTo(o2.name!!.lowercase())
            }

            // ---------------- Group Data ------------------------
            // The first contact of each group is stored as a header entry (itemType 1)
            val FilterArrayList: MutableList<ContactDetails> = ArrayList()
            FilterArrayList.clear()
            // Each contact is copied rather than reused. Contacts with a null or empty group name
            // leave both copies untouched, so they are added only if a new ContactDetails already
            // has a nonzero itemType.
            for (i in list.indices) {

                val model = ContactDetails()
                val initialmModel = ContactDetails()
                // Example: sorted contacts Ana (Work), Ben (Home), Cy (Work) give Ana as the Work
                // header with itemType 1, Ben as the Home header with itemType 1 and Cy with
                // itemType 2.
                if (i != 0) {
                    if (list[i].columnGroupName != null && list[i].columnGroupName!!.isNotEmpty()) {
                        // A group already seen gets only a regular copy with itemType 2.
                        if (GroupNameDetails.contains(list[i].columnGroupName.toString())) {
                            model.name = list[i].name
                            model.email = list[i].email
                            model.organisation = list[i].organisation
                            model.designation = list[i].designation
                            model.mobileNo = list[i].mobileNo
                            model.id = list[i].id
                            model.columnGroupName = list[i].columnGroupName
                            model.profileImagePath = list[i].profileImagePath
                            model.itemType = 2
                            model.country_code = list[i].country_code
                            model.country_flag = list[i].country_flag
                            model.countryiso = list[i].countryiso
                            model.street = list[i].street
                            model.city = list[i].city
                            model.state = list[i].state
                            model.pincode = list[i].pincode
                            model.country = list[i].country
                            model.note = list[i].note
                        } else {
                            // First contact of a new group: both copies are built, but only the
                            // header copy is added below because its itemType is checked first.
                            GroupNameDetails.add(list[i].columnGroupName.toString())
                            model.name = list[i].name
                            model.email = list[i].email
                            model.organisation = list[i].organisation
                            model.designation = list[i].designation
                            model.mobileNo = list[i].mobileNo
                            model.id = list[i].id
                            model.columnGroupName = list[i].columnGroupName
                            model.profileImagePath = list[i].profileImagePath
                            model.itemType = 2
                            model.country_code = list[i].country_code
                            model.street = list[i].street
                            model.city = list[i].city
                            model.state = list[i].state
                            model.pincode = list[i].pincode
                            model.country = list[i].country
                            model.note = list[i].note
                            model.country_flag = list[i].country_flag
                            model.countryiso = list[i].countryiso

                            initialmModel.name = list[i].name
                            initialmModel.email = list[i].email
                            initialmModel.organisation = list[i].organisation
                            initialmModel.designation = list[i].designation
                            initialmModel.mobileNo = list[i].mobileNo
                            initialmModel.id = list[i].id
                            initialmModel.columnGroupName = list[i].columnGroupName
                            initialmModel.profileImagePath = list[i].profileImagePath
                            initialmModel.itemType = 1
                            initialmModel.country_code = list[i].country_code
                            initialmModel.country_flag = list[i].country_flag
                            initialmModel.street = list[i].street
                            initialmModel.city = list[i].city
                            initialmModel.state = list[i].state
                            initialmModel.pincode = list[i].pincode
                            initialmModel.country = list[i].country
                            initialmModel.note = list[i].note
                            initialmModel.countryiso = list[i].countryiso
                        }
                    }
                } else {
                    // The first contact always starts a group, so it gets header treatment;
                    // GroupNameDetails was cleared above, so the contains check always passes
                    // here.
                    if (list[i].columnGroupName != null && list[i].columnGroupName!!.isNotEmpty()) {
                        model.name = list[i].name
                        model.email = list[i].email
                        model.organisation = list[i].organisation
                        model.designation = list[i].designation
                        model.mobileNo = list[i].mobileNo
                        model.id = list[i].id
                        model.columnGroupName = list[i].columnGroupName
                        model.profileImagePath = list[i].profileImagePath
                        model.itemType = 2
                        model.country_code = list[i].country_code
                        model.country_flag = list[i].country_flag
                        model.street = list[i].street
                        model.city = list[i].city
                        model.state = list[i].state
                        model.pincode = list[i].pincode
                        model.country = list[i].country
                        model.note = list[i].note
                        model.countryiso = list[i].countryiso

                        initialmModel.name = list[i].name
                        initialmModel.email = list[i].email
                        initialmModel.organisation = list[i].organisation
                        initialmModel.designation = list[i].designation
                        initialmModel.mobileNo = list[i].mobileNo
                        initialmModel.id = list[i].id
                        initialmModel.columnGroupName = list[i].columnGroupName
                        initialmModel.profileImagePath = list[i].profileImagePath
                        initialmModel.itemType = 1
                        initialmModel.country_code = list[i].country_code
                        initialmModel.street = list[i].street
                        initialmModel.city = list[i].city
                        initialmModel.state = list[i].state
                        initialmModel.pincode = list[i].pincode
                        initialmModel.country = list[i].country
                        initialmModel.note = list[i].note
                        initialmModel.country_flag = list[i].country_flag
                        initialmModel.countryiso = list[i].countryiso

                        if (!GroupNameDetails.contains(list[i].columnGroupName.toString())) {
                            GroupNameDetails.add(list[i].columnGroupName.toString())
                        }
                    }
                }
                // The header copy wins when both were filled, so a group's first contact appears
                // once, as itemType 1.
                if (initialmModel.itemType != 0) {
                    FilterArrayList.add(initialmModel)
                } else if (model.itemType != 0) {
                    FilterArrayList.add(model)
                }

                // Re-sorted after every add by group name ignoring case; the sort is stable, so
                // within a group the earlier name order is kept and the header stays first.
                FilterArrayList.sortWith { o1, o2 ->
                    o1.columnGroupName!!.compareTo(
                        o2.columnGroupName!!, ignoreCase = true
                    )
                }
            }
            // ---------------- Group Name Data ------------------------
            GroupNameList.clear()
            // The grouping below pairs index i of the JSON array with FilterArrayList[i], which
            // holds because the JSON array keeps the list's order.
            FilterContactDetails = FilterArrayList
            // HashMap keys come back in no defined order, so the group order in GroupNameList does
            // not follow the alphabetical sort above; contacts inside each bucket keep their
            // sorted order.
            val map: MutableMap<String, MutableList<ContactDetails>> = HashMap()

            val gson = Gson()
            // The list is serialized with Gson and reparsed only to read each entry's
            // columnGroupName as a string; Gson leaves out null fields by default, so an entry
            // without a group name throws JSONException at getString and is skipped.
            val listString: String = gson.toJson(
                FilterContactDetails, object : TypeToken<java.util.ArrayList<ContactDetails?>?>() {}.type
            )

            try {
                val jsonArray = JSONArray(listString)

                for (i in 0 until jsonArray.length()) {
                    var obj: JSONObject? = null
                    try {
                        obj = jsonArray.getJSONObject(i)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    try {
                        // Appends to the group's existing bucket or starts a new one; storing the
                        // bucket back changes nothing, since it is the same list object.
                        if (map.containsKey(obj!!.getString("columnGroupName"))) {
                            val menu = map[obj.getString("columnGroupName")]
                            menu!!.add(FilterArrayList[i])
                            map[obj.getString("columnGroupName")] = menu
                        } else {
                            val menu: MutableList<ContactDetails> = ArrayList()
                            menu.add(FilterArrayList[i])
                            map[obj.getString("columnGroupName")] = menu
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }


            Log.e("contact", Gson().toJson(map))
            // One AppGroupName per distinct group name, each holding its contacts with the header
            // entry first.
            for (expected in map.keys) {
                GroupNameList.add(AppGroupName(expected, map[expected]))
            }
            // ---------------- Group Name Data END------------------------

            mLayoutManagerForApp = LinearLayoutManager(context)
            recycler_Phone!!.layoutManager = mLayoutManagerForApp
            recycler_Phone!!.itemAnimator = DefaultItemAnimator()
            logListAdapter = AppContactAdapter(requireContext(), GroupNameList, this)
            recycler_Phone!!.isNestedScrollingEnabled = false
            recycler_Phone!!.adapter = logListAdapter
        }
    }

    /**
     * Reloads every contact from the database, renders it, sets the top bar, first-load layout,
     * empty view and list visibility by whether any contact exists, and resets the group label to
     * "All". A null read skips rendering and throws at the size check; the catch absorbs it, so
     * the label is then not reset.
     */
    fun fetchAppContacts() {
        try {
            contactDetails = databaseHelper?.allConactsDetails

            contactDetails?.let { setLogAdapter(it) }
            if (contactDetails!!.isNotEmpty()){
                no_transactions!!.visibility = View.GONE
                layoutFirstLoad!!.visibility = View.GONE
                top_linear.visibility = View.VISIBLE
                swipToRefresh!!.visibility = View.VISIBLE
            }else{
                top_linear.visibility = View.GONE
                layoutFirstLoad!!.visibility = View.GONE
                no_transactions!!.visibility = View.VISIBLE
                swipToRefresh!!.visibility = View.GONE
            }

            txt_group_name.text = "All"
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * Reads the user's card details, builds a request whose sender text names the user, and calls
     * the enterprise export endpoint; on a 200 response it stores today's stamp and three values
     * from the body in preferences. Any exception before the call ends the method without a
     * request, such as no stored QR record or a QR string that yields no vCard.
     */
    fun CallingEnterpriseExportContactsAPI() {
        try {
            val sharedQRInfo: SharedPreferences =
                requireActivity().getSharedPreferences("QRCODE_INFO", Context.MODE_PRIVATE)
            val strGiven = sharedQRInfo.getString("name", "")!!
            var strSurname = ""
            val strMobileNo = sharedQRInfo.getString("phone", "")!!
            val strAdress = sharedQRInfo.getString("address", "")!!
            val strTitle = sharedQRInfo.getString("title", "")!!
            val strOrganisation = sharedQRInfo.getString("organisation", "")!!
            val strWebAddress = sharedQRInfo.getString("webAddress", "")!!

            val myQr = databaseHelper?.myQrDetails
            // Only the first stored QR record is used.
            val strQrString: String? = myQr?.get(0)?.myQrDetails

            val vCard = Ezvcard.parse(strQrString).first()
            val strpreICName: String
            // Names from the vCard's first structured name take precedence; the "name" preference
            // is used only when the vCard has none, and then the surname stays empty.
            if (vCard.structuredNames.isNotEmpty()) {

                strpreICName = vCard.structuredNames[0].given ?: ""
                strSurname = vCard.structuredNames[0].family ?: ""
            } else {
                strpreICName = strGiven
            }

            val progressDialog = ProgressDialog(activity)
            progressDialog.setCancelable(false)
            progressDialog.setMessage("Please Wait...")
            progressDialog.setCancelable(false)

            val androidID =
                Settings.Secure.getString(requireActivity().contentResolver, Settings.Secure.ANDROID_ID)
            val client = ApiClient.newClient(requireActivity())
            val cr = client!!.create(ApiInterface::class.java)
            val forceUpdateReq = ForceUpdateReq()
            forceUpdateReq.mode = "API"
            forceUpdateReq.deviceid = androidID
            forceUpdateReq.devicetype = "android"
            forceUpdateReq.mobile = strMobileNo
            // Example: given name Ana, surname Ruiz and mobile 5550100 give "{Ana Ruiz}
            // {5550100}"; with no surname a trailing space stays inside the first braces.
            val text =
                "{" + strpreICName + " " + strSurname + "} {" + strMobileNo + "}"
            forceUpdateReq.sender = text

            val call = cr.EnterpriseExportContacts()
            call!!.enqueue(object : Callback<EnterpriseExportContactsResponse?> {
                override fun onResponse(
                    call: Call<EnterpriseExportContactsResponse?>,
                    response: Response<EnterpriseExportContactsResponse?>
                ) {
                    progressDialog.dismiss()

                    // isAdded guards the activity!! and resources calls, since the response can
                    // arrive after the fragment is detached; a non-200 response saves nothing, so
                    // the next onCreateView calls again.
                    if (response.code() == 200 && isAdded) {
                        // Saving the day stamp is what stops further calls today, as onCreateView
                        // compares against it.
                        MyUtils.savePref(
                            activity!!,
                            resources.getString(R.string.sharedpreference_ExportEnterpriseDataFetchdate),
                            strCurrentDate
                        )
                        // The enterprise, cardscan and export values are stored as their toString
                        // text; each read needs a non-null body.
                        MyUtils.savePref(
                            activity!!,
                            resources.getString(R.string.sharedpreference_EnterPriseAPI),
                            response.body()!!.enterprise.toString()
                        )
                        MyUtils.savePref(
                            activity!!,
                            resources.getString(R.string.sharedpreference_CARDSCANAPI),
                            response.body()!!.cardscan.toString()
                        )
                        MyUtils.savePref(
                            activity!!,
                            resources.getString(R.string.sharedpreference_EXPORTAPI),
                            response.body()!!.export.toString()
                        )

                        Log.e("CardInfo", "url save- " + response.body()!!.cardscan)
                    }
                }

                // A network failure only dismisses the dialog; no date is saved, so the call is
                // repeated on the next onCreateView.
                override fun onFailure(call: Call<EnterpriseExportContactsResponse?>, t: Throwable) {
                    t.printStackTrace()
                    progressDialog.dismiss()
                }
            })
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }
}
