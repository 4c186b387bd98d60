/*
 * Shows the device's contacts in a searchable, pull-to-refresh list. Once the permission check
 * passes, the list comes from one of three sources: cached JSON in preferences, a static list held
 * by PhoneContactService, or a background query of the contacts provider. Every path sorts the
 * list by lowercased name and hands it to setPhoneContactAdapter, which swaps the placeholder
 * views for the RecyclerView. The search box and close button rebuild the adapter from the shared
 * phoneContactDetails field. firstLoad decides whether the background task shows its own progress
 * dialog.
 */
package com.norrolio.reachmePlus.vcard.fragments

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.database.Cursor
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.provider.ContactsContract
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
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
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.TedPermission
import com.norrolio.reachmePlus.vcard.Adapter.NewPhoneContactAdapter
import com.norrolio.reachmePlus.vcard.Model.ContactDetails
import com.norrolio.reachmePlus.vcard.PhoneContactService
import com.norrolio.reachmePlus.vcard.R
import com.norrolio.reachmePlus.vcard.Utility.MyUtils
import com.norrolio.reachmePlus.vcard.Utility.Utils

import java.util.Collections
import java.util.Locale

class PhoneContactFragment : Fragment() {
    var mContext: Context? = null
    @BindView(R.id.edtPhoneSearch) lateinit var edtPhoneSearch: EditText
    @BindView(R.id.phoneSearchClose) lateinit var phoneSearchClose: ImageView
    @BindView(R.id.layoutFirstLoad) lateinit var layoutFirstLoad: RelativeLayout
    @BindView(R.id.linear_spinner) lateinit var linear_spinner: LinearLayout
    @BindView(R.id.spinner_framelayout) lateinit var spinner_framelayout: FrameLayout
    @BindView(R.id.swipToRefresh) lateinit var swipToRefresh: SwipeRefreshLayout
    var recycler_Phone: RecyclerView? = null
    var no_transactions: TextView? = null
    var mLayoutManagerForApp: LinearLayoutManager? = null
    var phoneContactAdapter: NewPhoneContactAdapter? = null
    /**
     * Stays true until setPhoneContactAdapter runs once. While it is true, FetchContactsAsynTask
     * skips its progress dialog.
     */
    var firstLoad: Boolean = true
    /**
     * The full, sorted list that both the search filter and a cleared search read from. Each load
     * replaces the whole field rather than changing it in place.
     */
    var phoneContactDetails: List<ContactDetails> = ArrayList()
    var PERMISSION_ALL = 1
    @SuppressLint("UseRequireInsteadOfGet")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // ButterKnife must bind the annotated views before TedPermission and init touch
        // edtPhoneSearch, swipToRefresh and the other lateinit fields.
        val mView = inflater.inflate(R.layout.app_contact_fragment, null)
        ButterKnife.bind(this, mView)
        mContext = context
        recycler_Phone = mView.findViewById<View>(R.id.recycler_Phone) as RecyclerView?
        no_transactions = mView.findViewById<View>(R.id.no_transactions) as TextView?
        spinner_framelayout.visibility = View.GONE
        TedPermission()
        init()
        swipToRefresh.setOnRefreshListener {
            // The swipe spinner is stopped at once. After the first load, FetchContactsAsynTask
            // shows a progress dialog in its place.
            swipToRefresh.isRefreshing = false
            // A refresh only replaces the in-memory list. The cached JSON in preferences is
            // written only inside the permission callback.
            FetchContactsAsynTask().execute()
        }

        return mView
    }

    /**
     * Asks for the listed permissions and loads contacts only in onPermissionGranted.
     * onPermissionDenied does nothing, so the list stays in its first-load state.
     */
    fun TedPermission() {
        val permissionListener = object : PermissionListener {
            override fun onPermissionGranted() {


                // An empty stored string means nothing has been cached yet. Otherwise the cached
                // JSON is used and no provider query runs.
                if (MyUtils.getPref(context!!, "phoneContactDetails", "").contentEquals("")) {
                    // The static list is used only when it has at least one entry. A null or empty
                    // list falls through to a fresh background query.
                    if (PhoneContactService.phoneContactDetails != null && PhoneContactService.phoneContactDetails.size > 0) {
                        Utils.LoadingProgressDialog.showProgressDialog(mContext)
                        phoneContactDetails = PhoneContactService.phoneContactDetails
                        // The list is cached before it is sorted, so the stored JSON keeps the
                        // source order.
                        MyUtils.savePref(context!!, "phoneContactDetails", Gson().toJson(phoneContactDetails))
                        // The comparator calls name!!, so a single entry with a null name throws
                        // here. The same rule applies to the other two sorts.
                        Collections.sort(phoneContactDetails) { contactDetails1, contactDetails2 ->
                            contactDetails1.name!!.lowercase(Locale.getDefault()).compareTo(
                                contactDetails2.name!!.lowercase(Locale.getDefault())
                            )
                        }
                        setPhoneContactAdapter(phoneContactDetails)
                        Utils.LoadingProgressDialog.closeProgressDialog()
                    } else {
                        FetchContactsAsynTask().execute()
                    }

                } else {

                    Utils.LoadingProgressDialog.showProgressDialog(mContext)
                    // The TypeToken gives Gson the generic element type, so the cached JSON turns
                    // back into ContactDetails objects rather than maps.
                    phoneContactDetails = Gson().fromJson(MyUtils.getPref(context!!, "phoneContactDetails", ""), object : TypeToken<List<ContactDetails?>?>() {}.type)
                    MyUtils.savePref(context!!, "phoneContactDetails", Gson().toJson(phoneContactDetails))
                    Collections.sort(phoneContactDetails) { contactDetails1, contactDetails2 ->
                        contactDetails1.name!!.lowercase(Locale.getDefault()).compareTo(
                            contactDetails2.name!!.lowercase(Locale.getDefault())
                        )
                    }
                    setPhoneContactAdapter(phoneContactDetails)
                    Utils.LoadingProgressDialog.closeProgressDialog()

                }
            }

            override fun onPermissionDenied(deniedPermissions: ArrayList<String>) {
            }
        }


        TedPermission.with(context)
            .setPermissionListener(permissionListener)
            .setPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,  Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.CALL_PHONE)
            .check()
    }

    private fun init() {
        edtPhoneSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            // Each change in the text builds a new adapter. A non-empty query gets the filtered
            // list, and an empty query gets the full phoneContactDetails.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                if (edtPhoneSearch.text.toString() != "") {
                    val searchFiterLs = filter(phoneContactDetails, edtPhoneSearch.text.toString())
                    // With no matches the list area is hidden and no_transactions is shown. The
                    // close button stays visible so the user can clear the query.
                    if (searchFiterLs.size > 0) {
                        no_transactions!!.visibility = View.GONE
                        swipToRefresh.visibility = View.VISIBLE
                        phoneContactAdapter = NewPhoneContactAdapter(context!!, searchFiterLs)
                        recycler_Phone!!.adapter = phoneContactAdapter
                        phoneContactAdapter!!.notifyDataSetChanged()
                        phoneSearchClose.visibility = View.VISIBLE
                    } else {
                        swipToRefresh.visibility = View.GONE
                        no_transactions!!.visibility = View.VISIBLE
                        phoneSearchClose.visibility = View.VISIBLE
                    }

                } else {
                    no_transactions!!.visibility = View.GONE
                    swipToRefresh.visibility = View.VISIBLE
                    phoneContactAdapter = NewPhoneContactAdapter(context!!, phoneContactDetails)
                    recycler_Phone!!.adapter = phoneContactAdapter
                    phoneContactAdapter!!.notifyDataSetChanged()
                    phoneSearchClose.visibility = View.GONE
                }
            }

            override fun afterTextChanged(s: Editable) {
            }
        })

        phoneSearchClose.setOnClickListener{
            no_transactions!!.visibility = View.GONE
            swipToRefresh.visibility = View.VISIBLE
            // Clearing the text also fires onTextChanged with an empty string, which restores the
            // full list. The lines after it do the same thing directly.
            edtPhoneSearch.setText("")
            phoneContactAdapter = NewPhoneContactAdapter(requireContext(), phoneContactDetails)
            recycler_Phone!!.adapter = phoneContactAdapter
            phoneContactAdapter!!.notifyDataSetChanged()
            phoneSearchClose.visibility = View.GONE
        }
    }

    //---------------------------------------------------------------------------------------------------------------------------------
    //----------------------------------------------- Search Fillter -------------------------------------------------------------
    private fun filter(dirStudentListItemArrayList: List<ContactDetails>, query: String): ArrayList<ContactDetails> {

        val filteredModelList = ArrayList<ContactDetails>()
        try {
            val searchText = query.lowercase(Locale.getDefault()).trim()

            if (searchText == "") {
                return filteredModelList
            } else {
                for (model in dirStudentListItemArrayList) {
                    val text = model.name!!.lowercase(Locale.getDefault())
                    var lastnametext = ""
                    val lname = model.name!!.split(" ".toRegex()).toTypedArray()
                    if (lname.size == 2) {
                        lastnametext = lname[1].lowercase(Locale.getDefault())
                    }
                    if (text.startsWith(searchText) || lastnametext.startsWith(searchText)) {
                        filteredModelList.add(model)
                    }
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return filteredModelList
    }

    /**
     * Reads every contact whose display name has no '@' and builds a ContactDetails from its first
     * email, its first phone number and its organisation. The result goes back to the UI thread,
     * which sorts it and shows it.
     */
    private inner class FetchContactsAsynTask : AsyncTask<Void, Void, List<ContactDetails>?>() {

        private val DISPLAY_NAME = ContactsContract.Contacts.DISPLAY_NAME
        private val FILTER = "$DISPLAY_NAME NOT LIKE '%@%'"

        /**
         * SQLite's NOCASE collation sorts names case-insensitively. onPostExecute sorts again by
         * Locale.getDefault() lowercase, so that comparison decides the final order.
         */
        private val ORDER = String.format(
            "%1\$s COLLATE NOCASE", DISPLAY_NAME
        )

        private val PROJECTION: Array<String>

        init {
            PROJECTION = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                arrayOf(
                    ContactsContract.Contacts._ID,
                    DISPLAY_NAME,
                    ContactsContract.Contacts.HAS_PHONE_NUMBER
                )
            } else {
                arrayOf(
                    ContactsContract.Contacts._ID,
                    DISPLAY_NAME,
                    ContactsContract.Contacts.HAS_PHONE_NUMBER
                )
            }
        }


        override fun onPreExecute() {
            if (!firstLoad) {
                Utils.LoadingProgressDialog.showProgressDialog(mContext)
            }
            super.onPreExecute()
        }

        override fun doInBackground(vararg p0: Void?): List<ContactDetails>? {
            try {
                val list = ArrayList<ContactDetails>()
                // Every contact costs up to four more provider queries: email, raw contact id,
                // organisation and phone.
                val cr = mContext!!.contentResolver
                val pCur = cr.query(
                    ContactsContract.Contacts.CONTENT_URI,
                    PROJECTION,
                    FILTER,
                    null,
                    ORDER
                )

                if (pCur != null && pCur.moveToFirst()) {
                    do {
                        val id = pCur.getString(pCur.getColumnIndex(ContactsContract.Contacts._ID))
                        val name = pCur.getString(pCur.getColumnIndex(DISPLAY_NAME))
                        val hasPhone =
                            pCur.getInt(pCur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))

                        var email: String? = null

                        // Only the first email row is read. A contact with several addresses keeps
                        // whichever one the provider returns first.
                        val ce = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", arrayOf(id), null)
                        if (ce != null && ce.moveToFirst()) {
                            email = ce.getString(ce.getColumnIndex(ContactsContract.CommonDataKinds.Email.ADDRESS))
                        }
                        ce?.close()


                        val rawContactId = getRawContactId(id)
                        val companyName = getCompanyName(rawContactId)

                        var phone: String? = null

                        // HAS_PHONE_NUMBER is 0 or 1, so the phone query runs only for contacts
                        // the provider flags as having a number.
                        if (hasPhone > 0) {
                            val cp = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", arrayOf(id), null)
                            if (cp != null && cp.moveToFirst()) {
                                phone = cp.getString(cp.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                            }
                            cp?.close()
                        }

                        // && binds tighter than ||, so a contact is kept if it has a phone number,
                        // or a non-empty email that matches EMAIL_ADDRESS and differs from the
                        // name, ignoring case. A contact whose only email equals its display name,
                        // with no phone, is dropped.
                        if (!TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches() && !email.equals(name, true) || !TextUtils.isEmpty(phone)) {
                            val contactDetails = ContactDetails()
                            contactDetails.setName(name)
                            contactDetails.setEmail(email)
                            contactDetails.setMobileNo(phone)
                            contactDetails.setOrganisation(companyName)
                            // The profile image path field holds the raw contact id string, which
                            // may be "-1".
                            contactDetails.setProfileImagePath(rawContactId)
                            list.add(contactDetails)
                        }

                    } while (pCur.moveToNext())
                    pCur.close()
                }
                return list
            } catch (e: Exception) {
                // Any failure returns null. onPostExecute then leaves the current list and views
                // unchanged.
                return null
            }
        }

        override fun onPostExecute(contactDetails: List<ContactDetails>?) {
            // This matches the dialog shown in onPreExecute. firstLoad has not changed between the
            // two calls, since only setPhoneContactAdapter clears it, and that runs after this
            // check.
            if (!firstLoad) {
                Utils.LoadingProgressDialog.closeProgressDialog()
            }
            if (contactDetails != null) {
                phoneContactDetails = contactDetails
                Collections.sort(phoneContactDetails) { contactDetails1, contactDetails2 ->
                    contactDetails1.name!!.lowercase(Locale.getDefault()).compareTo(
                        contactDetails2.name!!.lowercase(Locale.getDefault())
                    )
                }
                setPhoneContactAdapter(phoneContactDetails)
            }
        }
    }

    //----------------------------------------------------------------------------------------------------------------
    @SuppressLint("Range")
    private fun getCompanyName(rawContactId: String?): String? {
        // Looks in the Data table for this raw contact's row of the organisation MIME type and
        // returns the COMPANY column of the first row found. A "-1" or unknown id matches no row
        // and yields null, as does any exception.
        try {
            val cr = mContext!!.contentResolver
            val orgWhere =
                ContactsContract.Data.RAW_CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?"
            val orgWhereParams = arrayOf(
                rawContactId,
                ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE
            )
            val cu: Cursor? = cr.query(
                ContactsContract.Data.CONTENT_URI, null, orgWhere, orgWhereParams, null
            )
            if (cu == null) return null
            var comPanyName: String? = null
            if (cu.moveToFirst()) {
                comPanyName =
                    cu.getString(cu.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY))
            }
            cu.close()
            return comPanyName
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    /**
     * Takes the first raw contact linked to the aggregate contact id. With no linked row the
     * result is the string "-1", not null. Null is returned only when the query itself returns no
     * cursor.
     */
    private fun getRawContactId(contactId: String): String? {
        // Querying the table ContactsContract.RawContacts to get the
        // RawContactId that is linked to the Contact.
        val projection = arrayOf(ContactsContract.RawContacts._ID)
        val selection = ContactsContract.RawContacts.CONTACT_ID + "=?"
        val selectionArgs = arrayOf(contactId)
        val cr = mContext!!.contentResolver
        val c: Cursor = cr.query(
            ContactsContract.RawContacts.CONTENT_URI,
            projection,
            selection,
            selectionArgs,
            null
        )
            ?: return null
        var rawContactId = -1
        if (c.moveToFirst()) {
            rawContactId = c.getInt(c.getColumnIndex(ContactsContract.RawContacts._ID))
        }
        c.close()
        return Integer.toString(rawContactId)
    }

    private fun setPhoneContactAdapter(phoneContactDetails: List<ContactDetails>) {
        // With an empty list, no_transactions is shown and the list is hidden. Either way the
        // first-load layout is hidden, and the adapter is still built over the empty list.
        if (phoneContactDetails.isEmpty()) {
            no_transactions!!.visibility = View.VISIBLE
            swipToRefresh.visibility = View.GONE
            layoutFirstLoad.visibility = View.GONE
        } else {
            no_transactions!!.visibility = View.GONE
            layoutFirstLoad.visibility = View.GONE
            swipToRefresh.visibility = View.VISIBLE
        }

        // A new layout manager, animator and adapter are set on each call. Calling this again
        // after a refresh simply replaces the previous ones.
        mLayoutManagerForApp = LinearLayoutManager(mContext)
        recycler_Phone!!.layoutManager = mLayoutManagerForApp
        recycler_Phone!!.itemAnimator = DefaultItemAnimator()
        phoneContactAdapter = NewPhoneContactAdapter(mContext!!, phoneContactDetails)
        recycler_Phone!!.adapter = phoneContactAdapter
        // Clearing firstLoad here means any later refresh shows the task's progress dialog.
        firstLoad = false


    }
}
