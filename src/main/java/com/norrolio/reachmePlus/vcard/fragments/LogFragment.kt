/*
 * Lists the user's saved contacts and the device's phone contacts in two tabs, with text search, a
 * group filter, an alphabet fast scroller and swipe buttons to delete or edit saved contacts.
 * Saved contacts come from DatabaseHelper and pass through setLogAdapter, which inserts a header
 * row before each new starting letter and keeps that same list in searchingList so swipe positions
 * match adapter rows. Phone contacts are read from ContactsContract by FetchContactsAsynTask,
 * cached in phoneContactDetails and shown through setPhoneContactAdapter. Tapping a contact opens
 * a share popup that sends the user's own profile by WhatsApp, SMS, phone call, a CRM push or a
 * shared link; the profile is parsed from the first stored QR vCard into fields by the
 * userQRCodeInfo getter and geSenderId. The view must be bound before init runs, and the popup
 * builders must assign the dialog fields before their buttons or relayLogClick dismiss through
 * them.
 */
package com.norrolio.reachmePlus.vcard.fragments

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Fragment
import android.app.FragmentManager
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.provider.ContactsContract
import android.provider.Settings
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.TedPermission
import com.norrolio.reachmePlus.vcard.Activities.HomeMainActivity
import com.norrolio.reachmePlus.vcard.Activities.SearchFromCRMActivity
import com.norrolio.reachmePlus.vcard.Adapter.PhoneContactAdapter
import com.norrolio.reachmePlus.vcard.Model.BackupDataReq
import com.norrolio.reachmePlus.vcard.Model.CRMRequest
import com.norrolio.reachmePlus.vcard.Model.ContactDetails
import com.norrolio.reachmePlus.vcard.Model.ExportContactReq
import com.norrolio.reachmePlus.vcard.R
import com.norrolio.reachmePlus.vcard.Utility.MyUtils
import com.norrolio.reachmePlus.vcard.Utility.SwipeHelper
import com.norrolio.reachmePlus.vcard.Utility.Utils
import com.norrolio.reachmePlus.vcard.database.DatabaseHelper
import com.norrolio.reachmePlus.vcard.network.ApiClient
import com.norrolio.reachmePlus.vcard.network.ApiInterface
import com.norrolio.reachmePlus.vcard.recyclerview_index.AlphabetItem
import com.norrolio.reachmePlus.vcard.recyclerview_index.RecyclerViewFastScroller
import com.norrolio.reachmePlus.vcard.swipelogs.LogsAdapter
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
import java.util.HashMap

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Must be hosted by a HomeMainActivity: init, the Edit swipe button and onActivityResult cast the
 * activity to it, and any other host throws ClassCastException. It extends the framework
 * android.app.Fragment, so navigation goes through the framework fragment manager.
 */
class LogFragment : Fragment() {

    companion object {

        /**
         * Empty input returns false before the pattern runs; otherwise the whole text must match
         * the platform email pattern, so a trailing space makes it fail.
         */
        fun isValidEmail(target: CharSequence): Boolean {
            return if (TextUtils.isEmpty(target)) {
                false
            } else {
                Patterns.EMAIL_ADDRESS.matcher(target).matches()
            }
        }

        // Only spaces are written as "+": the link's reader (SplashScreenActivity) turns "+" back
        // into spaces and decodes nothing else, so "@" or "," must stay as they are.
        private fun encodeParam(value: String?): String = value.toString().replace(" ", "+")

        /**
         * Java entry for LogFragmentClickListener: the share popup's WhatsApp (linWhatsapp) or
         * message (linMsg) tap, as the listeners set in showPopupForShareDyanamicLink do.
         */
        @JvmStatic
        fun relayLogClick(data: ContactDetails, FName: String?, LName: String?, mobileNo: String?, Email: String?,
                          Org: String?, Des: String?, addr: String?, fragment: LogFragment, view: View) {
            // Only the first two non-empty words of the contact's name are used; for "  Ann   Lee
            // Roy " the split keeps Ann and Lee once the empty parts are dropped.
            var userFirstName = ""
            var userLastName = ""
            if (data.name != null) {
                val nameArray: MutableList<String> = data.name!!.split(" ").toMutableList()
                nameArray.removeAll { it.isEmpty() }
                userFirstName = nameArray.firstOrNull() ?: ""
                try {
                    // A one-word name has no index 1; the IndexOutOfBoundsException is swallowed
                    // and the last name stays empty.
                    userLastName = nameArray[1]
                } catch (e: Exception) {
                }
            }
            // Every parameter goes through encodeParam, so a null field is sent as the text null
            // and only spaces are rewritten.
            val url = "http://links.example/contact?userFName=${encodeParam(FName)}&userLName=${encodeParam(LName)}&mobileNo=${encodeParam(mobileNo)}&email=${encodeParam(Email)}&Org=${encodeParam(Org)}&Addr=${encodeParam(addr)}&Desi=${encodeParam(Des)}"
            val message = "Dear $userFirstName $userLastName - ${fragment.strFullName}(${fragment.strMobileNo}) has just added you as contact. We meet at Indiasoft."
            // The boolean selects the channel and is true only when the tapped view is the
            // WhatsApp row. The recipient is the contact's number, and the sender name falls back
            // to empty when the profile has no full name.
            Utils.getLinkForPopup(url, fragment.activity, fragment.activity, "ReachMePlus", message,
                    view.id == R.id.linWhatsapp, data.mobileNo, fragment.dialogDynamicLink, fragment.strFullName ?: "")
            // dialogDynamicLink is lateinit, so showPopupForShareDyanamicLink must have run first;
            // otherwise this call throws UninitializedPropertyAccessException.
            fragment.dialogDynamicLink.dismiss()
        }


    }

    /**
     * setLogAdapter calls enableSwipeWithMultiple on every rebuild; this flag makes sure the swipe
     * helper is attached to the app list only once per fragment instance.
     */
    var alreadyAttachSwipHelper = false

    var mLayoutManagerForApp: LinearLayoutManager? = null
    /**
     * Null until the phone tab is first filled; the phone search watcher checks it before
     * filtering.
     */
    var phoneContactAdapter: PhoneContactAdapter? = null
    var mLayoutManagerForPhone: LinearLayoutManager? = null

    /**
     * Holds the latest share popup from showPopupForShare; the list click callbacks test
     * isInitialized and isShowing so a second tap cannot stack another popup.
     */
    lateinit var dialog: AlertDialog
    var dialogExport: AlertDialog? = null
    /**
     * Assigned when the link popup is built, then dismissed by that popup's buttons and by
     * relayLogClick.
     */
    lateinit var dialogDynamicLink: AlertDialog


    @BindView(R.id.txtCRMConnect)
    lateinit var txtCRMConnect: TextView

    @BindView(R.id.txt_group_name)
    lateinit var txtGroupName: TextView

    @BindView(R.id.edtPhoneSearch)
    lateinit var edtPhoneSearch: EditText

    @BindView(R.id.edtAppSearch)
    lateinit var edtAppSearch: EditText

    @BindView(R.id.card_appSearch)
    lateinit var card_appSearch: CardView

    @BindView(R.id.appSearchClose)
    lateinit var appSearchClose: ImageView

    @BindView(R.id.phoneSearchClose)
    lateinit var phoneSearchClose: ImageView

    @BindView(R.id.fast_scrollerPhone)
    lateinit var fast_scrollerPhone: RecyclerViewFastScroller

    @BindView(R.id.fast_scroller)
    lateinit var fast_scroller: RecyclerViewFastScroller

    @BindView(R.id.lin_phoneSearch)
    lateinit var lin_phoneSearch: LinearLayout

    @BindView(R.id.linMyContact)
    lateinit var linMyContact: LinearLayout

    @BindView(R.id.linAppContact)
    lateinit var linAppContact: LinearLayout

    @BindView(R.id.linCRMConnect)
    lateinit var linCRMConnect: LinearLayout

    @BindView(R.id.relvForMyApp)
    lateinit var relvForMyApp: RelativeLayout

    @BindView(R.id.relvForMyContact)
    lateinit var relvForMyContact: RelativeLayout

    @BindView(R.id.linear_ViewHeader)
    lateinit var linear_ViewHeader: LinearLayout

    @BindView(R.id.layout_select_group)
    lateinit var layoutSelectGroup: LinearLayout

    @BindView(R.id.relvBottomSearchView)
    lateinit var relvBottomSearchView: RelativeLayout

    /**
     * Letter index for the phone list, rebuilt from scratch on every
     * setupAlphabeticalRecyclerViewForPhone call.
     */
    lateinit var mAlphabetItemsForPhone: MutableList<AlphabetItem>

    /**
     * Letter index for the app list; its positions refer to rows of the header-and-contact list
     * given to LogsAdapter.
     */
    lateinit var mAlphabetItems: MutableList<AlphabetItem>

    @BindView(R.id.swipToRefresh)
    lateinit var swipToRefresh: SwipeRefreshLayout

    @BindView(R.id.swipToRefreshForApp)
    lateinit var swipToRefreshForApp: SwipeRefreshLayout

    /**
     * Created in init before the profile getter and fetchAppContacts run, because both read it.
     */
    lateinit var databaseHelper: DatabaseHelper

    lateinit var mContext: Context

    var recyclerView: RecyclerView? = null

    var recycler_logPhone: RecyclerView? = null


    lateinit var no_transactions: TextView
    /**
     * Filled with the user's own mobile, name and email by the userQRCodeInfo getter.
     */
    val exportRequest = ExportContactReq()
    val finalexportRequest: MutableList<ExportContactReq> = ArrayList()

    lateinit var logListAdapter: LogsAdapter
    /**
     * True while the saved-contacts tab is shown. The refresh listeners, search panels and filter
     * callbacks check it, so work meant for one tab is skipped on the other.
     */
    var isAppClick: Boolean = false
    /**
     * Set when the CRM search opens and cleared on tab switches; while it is set, the app search
     * watcher does not show the empty-list text.
     */
    var isCRMClick: Boolean = false

    /**
     * The list whose positions the swipe Delete and Edit buttons index into: either the
     * header-and-contact list built by setLogAdapter or the filtered list LogsAdapter reports
     * back.
     */
    var searchingList: List<ContactDetails>? = null
    /**
     * Full set of saved contacts from the database. Group filtering always starts from it, so
     * picking one group after another never narrows an already filtered list.
     */
    var contactDetails: List<ContactDetails> = ArrayList()
    /**
     * Cache of device contacts from FetchContactsAsynTask. Reopening the phone tab reuses it when
     * it is non-empty instead of querying again, and the phone reset buttons rebuild from it.
     */
    var phoneContactDetails: List<ContactDetails>? = ArrayList()
    var strName: String? = null
    /**
     * These fields, down to strFullName, hold the user's own profile, filled by the userQRCodeInfo
     * getter; a field it finds no value for keeps its previous contents.
     */
    var strMobileNo: String? = null
    var strOrganisation: String? = null
    var strPhoNo: String? = null
    var strZipCode: String? = null
    var strCountry: String? = null
    var strDesignation: String? = null
    var strEmail: String? = null
    var strEmail2: String? = null
    var strEmail3: String? = null
    var strStreet: String? = null
    var strFirstName: String? = null
    var strLastName: String? = null
    var strCity: String? = null
    var strState: String? = null
    var strFullName: String? = null

    /**
     * Last group picked in the group chooser; it starts empty.
     */
    var strGroupName: String? = ""

    val p = Paint()


    @BindView(R.id.linForGroup)
    lateinit var linForGroup: LinearLayout

    @BindView(R.id.linSearchParent)
    lateinit var linSearchParent: LinearLayout

    @BindView(R.id.linSearchViewPhoneContact)
    lateinit var linSearchViewPhoneContact: LinearLayout

    @BindView(R.id.linSearchViewAppContact)
    lateinit var linSearchViewAppContact: LinearLayout

    @BindView(R.id.linResetCancelForPhone)
    lateinit var linResetCancelForPhone: LinearLayout

    @BindView(R.id.linResetCancelForApp)
    lateinit var linResetCancelForApp: LinearLayout


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_log, container, false)
        ButterKnife.bind(this, view)

        init(view)
        return view
    }


    fun init(view: View) {
        // Both casts need the fragment to be attached. The Activity then serves as the Context for
        // every later query and dialog.
        mContext = activity as Context
        databaseHelper = DatabaseHelper(activity as Context)

        recyclerView = view.findViewById(R.id.recycler_log) as RecyclerView

        recycler_logPhone = view.findViewById(R.id.recycler_logPhone) as RecyclerView

        no_transactions = view.findViewById(R.id.no_transactions) as TextView

        (activity as HomeMainActivity).visiblityGone()
        (activity as HomeMainActivity).setToolbar("My Contacts", true)
        (activity as HomeMainActivity).setToolBarExportMenu(true)


        // The CRM row shows only when the stored login flag equals true, ignoring case; a missing
        // preference defaults to false.
        val isLoggedInWithCRM = MyUtils.getPref(mContext, resources.getString(R.string.sharedpreference_isLoggedIn), "false")

        if (isLoggedInWithCRM.equals("true", ignoreCase = true)) {
            linCRMConnect.visibility = View.VISIBLE
        } else {
            linCRMConnect.visibility = View.GONE
        }

        setHasOptionsMenu(true)

        // Reading this Unit property runs its getter, which parses the profile into the str
        // fields; it must come after the databaseHelper assignment above.
        userQRCodeInfo

        // Fills the sender fields that connectWithCRM checks before it adds a sender.
        geSenderId()

        // The screen starts on the saved-contacts tab. The flag is set before fetchAppContacts so
        // the new adapter's filter callbacks act on this tab.
        isAppClick = true
        linForGroup.visibility = View.VISIBLE
        setSelectionView(linAppContact)
        fetchAppContacts()


        // Tapping the search bar shows the bottom search panel for the active tab and hides the
        // header; the reset buttons in onClick undo this.
        linSearchParent.setOnClickListener {
            if (isAppClick) {
                relvBottomSearchView.visibility = View.VISIBLE
                linSearchViewAppContact.visibility = View.VISIBLE
                linSearchViewPhoneContact.visibility = View.GONE

                linear_ViewHeader.visibility = View.GONE

            } else {
                relvBottomSearchView.visibility = View.VISIBLE

                linSearchViewPhoneContact.visibility = View.VISIBLE
                linSearchViewAppContact.visibility = View.GONE

                linear_ViewHeader.visibility = View.GONE

            }
        }


        swipToRefreshForApp.setColorSchemeResources(R.color.colorPrimary)

        // The spinner stops at once because the reload reads the database synchronously. Each
        // refresh layout reloads only when its own tab is active.
        swipToRefreshForApp.setOnRefreshListener {
            swipToRefreshForApp.isRefreshing = false

            if (isAppClick) {
                fetchAppContacts()
            }

        }

        swipToRefresh.setColorSchemeResources(R.color.colorPrimary)

        // The phone reload runs FetchContactsAsynTask, which shows its own progress dialog in
        // place of the refresh spinner.
        swipToRefresh.setOnRefreshListener {
            swipToRefresh.isRefreshing = false
            if (!isAppClick) {
                fetchPhoneContactDetails()
            }

        }


        // Request code 1 is the value onActivityResult matches to open the returned card in
        // CardInfoFragment.
        txtCRMConnect.setOnClickListener {
            isCRMClick = true
            clearSearchEditText()
            val intent = Intent(mContext, SearchFromCRMActivity::class.java)
            startActivityForResult(intent, 1)
        }

        layoutSelectGroup.setOnClickListener {

            // The chooser receives LOAD_ALL set to All; the callback below handles the All choice
            // separately from real group names.
            val searchGroupFragment = SearchGroupFragment()
            val bundle = Bundle()
            bundle.putString("LOAD_ALL", "All")
            searchGroupFragment.arguments = bundle
            searchGroupFragment.show(activity!!.fragmentManager, searchGroupFragment.tag)

            searchGroupFragment.setListenerContry(object : SearchGroupFragment.ListenCountryModel {
                override fun getCountry(name: String, pos: Int) {
                    strGroupName = name
                    txtGroupName.text = name
                    // All reloads from the database, which also resets the label to All. Any other
                    // name filters the full contactDetails list by group name, ignoring case, and
                    // rebuilds the adapter; for example, Sales keeps rows whose group is sales or
                    // SALES.
                    if (name.equals("All", ignoreCase = true)) {
                        fetchAppContacts()
                    } else {
                        setLogAdapter(contactDetails.filter { it.columnGroupName.equals(name, ignoreCase = true) })
                    }
                }
            })

        }

        linMyContact.setOnClickListener {
            onPhoneContactTabClicked()
        }

        // Switching to saved contacts only changes visibility and clears the searches. The app
        // list is not reloaded, so it shows whatever setLogAdapter built last.
        linAppContact.setOnClickListener {
            isAppClick = true
            isCRMClick = false

            linForGroup.visibility = View.VISIBLE

            clearSearchEditText()
            deSelectionView()
            hideSoftKeyboard(activity!!)
            setSelectionView(linAppContact)

            swipToRefresh.isRefreshing = false
            linSearchViewAppContact.visibility = View.VISIBLE
            linSearchViewPhoneContact.visibility = View.GONE
            relvForMyContact.visibility = View.GONE
            relvForMyApp.visibility = View.VISIBLE
        }


        edtAppSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // logListAdapter stays uninitialized until a non-empty list has been shown,
                // because setLogAdapter creates it only in that case.
                if (this@LogFragment::logListAdapter.isInitialized) {
                    // Filtering starts at three characters. Shorter text, including a cleared
                    // field, leaves the adapter's last filter in place, and the close icon appears
                    // on every change, even to empty text.
                    if (edtAppSearch.getText().length >= 3) {
                        logListAdapter.filter.filter(s)
                    }
                    appSearchClose.visibility = View.VISIBLE
                } else {
                    relvForMyApp.visibility = View.GONE
                    if (!isCRMClick) {
                        no_transactions.visibility = View.VISIBLE
                    }
                    appSearchClose.visibility = View.VISIBLE
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })

        edtPhoneSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Same three-character rule as the app search; without an adapter the watcher only
                // hides the phone list.
                if (phoneContactAdapter != null) {
                    if (edtPhoneSearch.getText().length >= 3) {
                        phoneContactAdapter!!.getFilter().filter(s)

                    }
                    phoneSearchClose.visibility = View.VISIBLE
                } else {
                    relvForMyContact.visibility = View.GONE
                    if (!isCRMClick) {

                    }

                    phoneSearchClose.visibility = View.VISIBLE
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })

    }

    /**
     * setText("") fires the TextWatchers above, which make the close icon visible again, so each
     * branch hides the icon after clearing the text.
     */
    @OnClick(R.id.appSearchClose, R.id.linResetCancelForApp, R.id.linResetCancelForPhone, R.id.phoneSearchClose)
    fun onClick(v: View) {
        when (v.id) {

            // Clearing the app search reloads from the database, which also drops any group filter
            // and resets the group label.
            R.id.appSearchClose -> {
                edtAppSearch.setText("")
                appSearchClose.visibility = View.GONE
                fetchAppContacts()
            }


            R.id.linResetCancelForApp -> {
                edtAppSearch.setText("")
                appSearchClose.visibility = View.GONE
                hideSoftKeyboard(activity!!)
                fetchAppContacts()

                relvBottomSearchView.visibility = View.GONE
                linear_ViewHeader.visibility = View.VISIBLE

            }

            // The phone branches rebuild the adapter from the cached phoneContactDetails rather
            // than querying the contacts provider again, so that cache must be non-null here.
            R.id.linResetCancelForPhone -> {
                edtPhoneSearch.setText("")
                phoneSearchClose.visibility = View.GONE
                hideSoftKeyboard(activity!!)
                setPhoneContactAdapter(phoneContactDetails)

                relvBottomSearchView.visibility = View.GONE
                linear_ViewHeader.visibility = View.VISIBLE

            }


            R.id.phoneSearchClose -> {
                edtPhoneSearch.setText("")
                phoneSearchClose.visibility = View.GONE
                setPhoneContactAdapter(phoneContactDetails)

            }

        }

    }


    /**
     * The tab switches only once READ_CONTACTS and READ_EXTERNAL_STORAGE are both granted. If
     * either is denied, the current tab stays and a toast lists the denied permissions.
     */
    private fun onPhoneContactTabClicked() {


        val permissionListener = object : PermissionListener {
            override fun onPermissionGranted() {
                isAppClick = false
                isCRMClick = false

                linForGroup.visibility = View.GONE

                clearSearchEditText()
                deSelectionView()
                hideSoftKeyboard(activity!!)
                setSelectionView(linMyContact)

                linSearchViewAppContact.visibility = View.GONE
                linSearchViewPhoneContact.visibility = View.VISIBLE
                relvForMyContact.visibility = View.VISIBLE
                relvForMyApp.visibility = View.GONE

                // The cached list is used when it has entries. A null or empty cache starts a
                // fresh query, so a device with no matching contacts is queried on every visit.
                if (phoneContactDetails != null) {
                    if (phoneContactDetails!!.size > 0) {
                        setPhoneContactAdapter(phoneContactDetails)
                    } else {
                        fetchPhoneContactDetails()
                    }
                } else {
                    fetchPhoneContactDetails()
                }


            }


            override fun onPermissionDenied(deniedPermissions: ArrayList<String>) {
                // trimIndent strips the common leading indentation and the blank first and last
                // lines, so the toast shows the message and the permission list on separate lines.
                Utils.showToast(mContext, ("\n     ${getString(R.string.Permission_Denied)}" + "\n     " + deniedPermissions + "\n     ").trimIndent())
            }
        }

        // TedPermission shows the rationale before asking, and after a refusal it shows the denied
        // message with a button to settings.
        TedPermission.with(mContext)
                .setPermissionListener(permissionListener)
                .setRationaleMessage(getString(R.string.Please_give_permission_for_app_functionality))
                .setDeniedMessage(("\n    " + getString(R.string.If_you_reject_permission_you_can_not_use_this_service) + "\n    \n    " + getString(R.string.Please_turn_on_permissions_at) + "\n    ").trimIndent())
                .setGotoSettingButtonText("setting")
                .setPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE)
                .check()


    }

    /**
     * Starts a new AsyncTask on each call, because an AsyncTask instance can be executed only
     * once.
     */
    private fun fetchPhoneContactDetails() {
        FetchContactsAsynTask().execute()
    }

    /**
     * Looks up the Data rows of one raw contact that have the organization MIME type and returns
     * the DATA value of the first. A null cursor, no row or any exception gives null; the raw id
     * -1 from getRawContactId matches nothing, so it also gives null.
     */
    private fun getCompanyName(rawContactId: String?): String? {
        var partialName: String? = null
        try {
            val orgWhere = ContactsContract.Data.RAW_CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?"
            val orgWhereParams = arrayOf(rawContactId, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)

            val orgCursor = mContext.contentResolver.query(ContactsContract.Data.CONTENT_URI,
                    null, orgWhere, orgWhereParams, null) ?: return null

            partialName = if (orgCursor.moveToFirst()) {

                orgCursor.getString(orgCursor.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DATA))

            } else {
                null
            }

            orgCursor.close()
        } catch (e: Exception) {
            e.printStackTrace()
            partialName = null
        }

        return partialName
    }


    /**
     * Returns the _ID of the contact's first raw contact as text. A null cursor gives null, but
     * when no row matches the result is the string -1, not null.
     */
    private fun getRawContactId(contactId: String?): String? {
        val projection = arrayOf(ContactsContract.RawContacts._ID)

        val selection = ContactsContract.RawContacts.CONTACT_ID + "=?"

        val selectionArgs = arrayOf(contactId)

        val c = mContext.contentResolver.query(ContactsContract.RawContacts.CONTENT_URI,
                projection, selection, selectionArgs, null) ?: return null

        var rawContactId: Int = -1
        if (c.moveToFirst()) {
            rawContactId = c.getInt(c.getColumnIndex(ContactsContract.RawContacts._ID))
        }
        c.close()
        return rawContactId.toString()
    }


    /**
     * The adapter is built from allContacts, while contactDetails, used for group filtering and
     * the empty check, comes from allConactsDetails. Any exception is printed and the screen keeps
     * its previous state.
     */
    private fun fetchAppContacts() {
        try {

            setLogAdapter(databaseHelper.allContacts)

            contactDetails = databaseHelper.allConactsDetails


            if (contactDetails.isNotEmpty()) {

                relvForMyApp.visibility = View.VISIBLE
                no_transactions.visibility = View.GONE

            } else {
                relvForMyApp.visibility = View.GONE
                no_transactions.visibility = View.VISIBLE
            }

            // A reload always means no group filter, so the label is reset even if a group was
            // chosen before.
            txtGroupName.text = "All"

        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Each setText fires its TextWatcher, which shows the close icon again, so the icons are
     * hidden last.
     */
    private fun clearSearchEditText() {
        this.edtAppSearch.setText("")
        this.edtPhoneSearch.setText("")

        phoneSearchClose.visibility = View.GONE
        appSearchClose.visibility = View.GONE

    }


    private fun showInputMethod(view: View) {
        val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(view, 0)
    }

    /**
     * Resets all three tab backgrounds; setSelectionView then marks the chosen tab, so the two
     * calls must stay in this order.
     */
    private fun deSelectionView() {
        linAppContact.background = resources.getDrawable(R.drawable.white_curve)
        linCRMConnect.background = resources.getDrawable(R.drawable.white_curve)
        linMyContact.background = resources.getDrawable(R.drawable.white_curve)
    }

    private fun setSelectionView(view: LinearLayout?) {
        view!!.background = resources.getDrawable(R.drawable.curve_stroke)
    }

    /**
     * Reads a JSON string map stored under hashstring in the OFFLINE_CONTACT preferences. A
     * missing value reads as an empty string, for which Gson returns null, so the caller gets null
     * when nothing was saved.
     */
    fun getContactOffline(): HashMap<*, *>? {
        val myPrefs = activity!!.getSharedPreferences("OFFLINE_CONTACT", 0)
        val storedHashMapString = myPrefs.getString("hashstring", "")
        val gson = Gson()
        val type = object : TypeToken<HashMap<String, String>>() {

        }.type
        val storedHashMap = gson.fromJson<HashMap<String, String>>(storedHashMapString, type)
        if (storedHashMap != null)
            for (value in storedHashMap.values) {

            }
        return storedHashMap
    }


    /**
     * list must be non-null. Each call creates a new layout manager and adapter, so the scroll
     * position and any active filter are reset.
     */
    private fun setPhoneContactAdapter(list: List<ContactDetails>?) {

        if (list!!.isEmpty()) {
            no_transactions.visibility = View.VISIBLE
            relvForMyContact.visibility = View.GONE

        } else {
            no_transactions.visibility = View.GONE
            relvForMyContact.visibility = View.VISIBLE

        }

        mLayoutManagerForPhone = LinearLayoutManager(mContext)
        recycler_logPhone!!.layoutManager = mLayoutManagerForPhone

        recycler_logPhone!!.itemAnimator = DefaultItemAnimator()

        phoneContactAdapter = PhoneContactAdapter(mContext, list)
        recycler_logPhone!!.isNestedScrollingEnabled = false
        recycler_logPhone!!.adapter = phoneContactAdapter


        // No header rows are inserted into the phone list, so the letter index uses plain list
        // positions.
        setupAlphabeticalRecyclerViewForPhone(list)


        // A tap opens the share popup unless one is already showing; dialog is lateinit, hence the
        // isInitialized test before isShowing.
        phoneContactAdapter!!.clickOnPhoneContact = (object : PhoneContactAdapter.ClickPhoneContact {
            override fun getOnClickEvent(data: ContactDetails) {
                try {
                    if (this@LogFragment::dialog.isInitialized) {
                        if (!dialog.isShowing) {
                            showPopupForShare(data)
                        }
                    } else {
                        showPopupForShare(data)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }


            // Called with the filtered result. Visibility and the letter index are updated only
            // while the phone tab is active.
            override fun getSearchList(dataList: List<ContactDetails>) {

                if (!isAppClick) {
                    if (dataList!!.isNotEmpty() && dataList.size > 0) {
                        relvForMyContact.visibility = View.VISIBLE
                        no_transactions.visibility = View.GONE
                    } else {
                        relvForMyContact.visibility = View.GONE
                        no_transactions.visibility = View.VISIBLE
                    }

                    setupAlphabeticalRecyclerViewForPhone(dataList)
                }
            }


        })

    }

    /**
     * An empty list only shows the empty text, and the adapter and searchingList keep their old
     * contents. A non-empty list is sorted in place by lower-cased name, which needs every name to
     * be non-null, then expanded with one header row per starting letter.
     */
    fun setLogAdapter(list: List<ContactDetails>) {


        if (list.isEmpty()) {
            no_transactions.visibility = View.VISIBLE
            relvForMyApp.visibility = View.GONE

        } else {
            searchingList = list

            no_transactions.visibility = View.GONE
            relvForMyApp.visibility = View.VISIBLE

            Collections.sort(list) { o1, o2 -> o1.name!!.lowercase().compareTo(o2.name!!.lowercase()) }


            // For example, after sorting alice, bella, Bob the loop produces header a, alice,
            // header b, bella, Bob. Bob gets no header because B and b compare equal once
            // upper-cased.
            val firstImageList = mutableListOf<ContactDetails>()
            firstImageList.clear()

            for (i in list.indices) {
                // Each row is a fresh ContactDetails that copies only name, email, organisation,
                // mobile and id, so other fields such as the group name are not in the adapter
                // list.
                val model = ContactDetails()
                val alfaDataList = ContactDetails()
                model.name = list[i].name
                model.email = list[i].email
                model.organisation = list[i].organisation
                model.mobileNo = list[i].mobileNo
                model.id = list[i].id
                model.itemType = 2
                // The first row gets a header when its name is non-empty; the assignments to model
                // here repeat the values already set above.
                if (i == 0) {
                    if (list[i].name != null && list[i].name!!.isNotEmpty()) {
                        model.name = list[i].name
                        model.email = list[i].email
                        model.organisation = list[i].organisation
                        model.mobileNo = list[i].mobileNo
                        model.id = list[i].id
                        model.itemType = 2

                        alfaDataList.name = list[i].name
                        alfaDataList.email = list[i].email
                        alfaDataList.organisation = list[i].organisation
                        alfaDataList.mobileNo = list[i].mobileNo
                        alfaDataList.id = list[i].id
                        alfaDataList.itemType = 1  // 1 for header
                    }
                } else {
                    // A header is made only when both this name and the previous one are non-empty
                    // and their first characters differ. A row that follows an empty or null name
                    // never gets one.
                    if (list[i].name != null && list[i].name!!.isNotEmpty() && list[i - 1].name != null && list[i - 1].name!!.isNotEmpty()) {
                        val priviousFirstName = list[i - 1].name!!.first().toString()
                        val currentFirstName = list[i].name!!.first().toString()

                        if (priviousFirstName.uppercase().equals(currentFirstName.uppercase(), ignoreCase = true)) {
                            model.name = list[i].name
                            model.email = list[i].email
                            model.organisation = list[i].organisation
                            model.mobileNo = list[i].mobileNo
                            model.id = list[i].id
                            model.itemType = 2
                        } else {
                            model.name = list[i].name
                            model.email = list[i].email
                            model.organisation = list[i].organisation
                            model.mobileNo = list[i].mobileNo
                            model.id = list[i].id
                            model.itemType = 2

                            alfaDataList.name = list[i].name
                            alfaDataList.email = list[i].email
                            alfaDataList.organisation = list[i].organisation
                            alfaDataList.mobileNo = list[i].mobileNo
                            alfaDataList.id = list[i].id
                            alfaDataList.itemType = 1  // 1 for header
                        }
                    }
                }


                // The header copy goes in ahead of its row when its item type is non-zero; this
                // loop sets it, to 1, only on a letter change.
                if (alfaDataList.itemType != 0) {
                    firstImageList.add(alfaDataList)
                }
                firstImageList.add(model)
            }

            // searchingList must hold the same list as the adapter so that a swipe position maps
            // to the right row, headers included.
            searchingList = firstImageList

            mLayoutManagerForApp = LinearLayoutManager(mContext)

            recyclerView!!.layoutManager = mLayoutManagerForApp

            recyclerView!!.itemAnimator = DefaultItemAnimator()

            logListAdapter = LogsAdapter(mContext, firstImageList)

            recyclerView!!.isNestedScrollingEnabled = false
            recyclerView!!.adapter = logListAdapter

            // Gets the adapter's list with header rows, so the letter positions match adapter
            // positions.
            setupAlphabeticalRecyclerView(firstImageList)   //pass the app contact list

            // Every rebuild creates a new LogsAdapter and registers these callbacks on it.
            logListAdapter.setWhatsAppClick(object : LogsAdapter.ClickOnWhatsApp {
                override fun getWhatsappClick(mobileNo: String?) {
                    try {
                        // The row's WhatsApp button opens a chat with no prefilled text.
                        sendOverWhatsapp(mobileNo, "")

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }

                override fun getOnClickEvent(data: ContactDetails?) {
                    try {
                        if (this@LogFragment::dialog.isInitialized) {
                            if (!dialog.isShowing) {
                                showPopupForShare(data)
                            }
                        } else {
                            showPopupForShare(data)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }


                // The filtered list replaces searchingList so swipe positions keep matching the
                // filtered adapter; the index is rebuilt only on the app tab.
                override fun getSearchList(dataList: List<ContactDetails>) {
                    searchingList = dataList
                    if (isAppClick) {
                        if (dataList!!.isNotEmpty() && dataList.size > 0) {
                            relvForMyApp.visibility = View.VISIBLE
                            no_transactions.visibility = View.GONE
                        } else {
                            relvForMyApp.visibility = View.GONE
                            no_transactions.visibility = View.VISIBLE
                        }
                        setupAlphabeticalRecyclerView(dataList)
                    }

                }
            })




        }

        // Runs even for an empty list; the flag inside prevents a second attachment.
        enableSwipeWithMultiple()

    }


    /**
     * Adds Delete and Edit buttons under swiped rows of the app list. The buttons find their row
     * through searchingList, so it must stay in step with the adapter.
     */
    private fun enableSwipeWithMultiple() {


        val swipeHelper1 = object : SwipeHelper(mContext) {
            override fun instantiateUnderlayButton(viewHolder: RecyclerView.ViewHolder?, underlayButtons: MutableList<SwipeHelper.UnderlayButton>?) {

                // Buttons are added only when the holder's view type is 2, the item type
                // setLogAdapter gives contact rows; header rows, type 1, get none.
                if (viewHolder!!.itemViewType == 2) {
                    underlayButtons?.add(SwipeHelper.UnderlayButton(
                            "Delete",
                            0,
                            Color.parseColor("#FF3C30"),
                            object : SwipeHelper.UnderlayButtonClickListener {
                                override fun onClick(pos: Int) {
                                    // Deletes by database id and reloads everything on success,
                                    // which also clears the group filter; a false return leaves
                                    // the list as it is.
                                    val model = searchingList!![pos]
                                    if (databaseHelper.deleteContact(model.id)) {
                                        fetchAppContacts()
                                    } else {
                                        Toast.makeText(mContext, "Row not deleted", Toast.LENGTH_SHORT).show()
                                    }
                                }
                            }
                    ))

                    underlayButtons?.add(SwipeHelper.UnderlayButton(
                            "Edit",
                            0,
                            Color.parseColor("#C7C7CB"),
                            object : SwipeHelper.UnderlayButtonClickListener {
                                override fun onClick(pos: Int) {
                                    val model = searchingList!![pos]
                                    val bundle = Bundle()
                                    // The id goes to CardInfoFragment as a string under ContactId,
                                    // and changeFragment clears the back stack before adding that
                                    // screen.
                                    bundle.putString("ContactId", model.id.toString())
                                    (activity as HomeMainActivity).onSwtichCardInfoFragment()
                                    changeFragment(CardInfoFragment(), bundle, "Edit")
                                }
                            }
                    ))


                }


            }
        }


        // SwipeHelper is attached only once, and the helper created on later calls is discarded.
        // Its buttons read searchingList and databaseHelper only when tapped, so they still see
        // current data.
        if (!alreadyAttachSwipHelper) {
            swipeHelper1.attachToRecyclerView(recyclerView, mContext)
            alreadyAttachSwipHelper = true
        }


    }


    /**
     * For each distinct upper-cased first character, records the position of the first row that
     * starts with it; Ann, Abe, Bo at positions 0 to 2 give A at 0 and B at 2. Every name must be
     * non-null, and blank names are skipped.
     */
    private fun setupAlphabeticalRecyclerViewForPhone(list: List<ContactDetails>?) {

        mAlphabetItemsForPhone = mutableListOf()
        mAlphabetItemsForPhone.clear()

        val strAlphabets = ArrayList<String>()
        for (i in list!!.indices) {
            var word = list[i].name!!.uppercase()

            if (word.trim().isNotEmpty()) {
                word = word.substring(0, 1)
                if (!strAlphabets.contains(word)) {
                    strAlphabets.add(word)
                    mAlphabetItemsForPhone.add(AlphabetItem(i, word, false))
                }
            }
        }

        fast_scrollerPhone.setRecyclerView(recycler_logPhone)
        fast_scrollerPhone.setUpAlphabet(mAlphabetItemsForPhone)


    }

    /**
     * Same scan as the phone version, but over the header-and-contact list, where a header carries
     * its row's name, so each letter points at its header: header a, alice, header b, bella, Bob
     * give A at 0 and B at 2.
     */
    private fun setupAlphabeticalRecyclerView(list: List<ContactDetails>?) {
        mAlphabetItems = mutableListOf()
        mAlphabetItems.clear()
        val strAlphabets = ArrayList<String>()
        for (i in list!!.indices) {
            var word = list[i].name!!.uppercase()

            if (word.trim().isNotEmpty()) {
                word = word.substring(0, 1)
                if (!strAlphabets.contains(word)) {
                    strAlphabets.add(word)
                    mAlphabetItems.add(AlphabetItem(i, word, false))
                }
            }
        }

        fast_scroller.setRecyclerView(recyclerView)

        fast_scroller.setUpAlphabet(mAlphabetItems)

    }

    private fun enableSwipe() {
        val simpleItemTouchCallback1 = object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {

            override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                return false
            }

            override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                val position = viewHolder.adapterPosition

                val model = searchingList!![position]

                val builder = AlertDialog.Builder(this@LogFragment.activity!!)
                builder.setMessage("Are you sure you want to delete?")
                builder.setCancelable(false)
                builder.setPositiveButton("Yes") { dialog, which ->
                    dialog.dismiss()
                    if (databaseHelper.deleteContact(model.id)) {

                        logListAdapter.removeItem(position)

                        if (databaseHelper.allConactsDetails.size == 0) {
                            setLogAdapter(databaseHelper.allConactsDetails)
                        } else {
                            setLogAdapter(databaseHelper.allConactsDetails)
                        }
                    } else {
                        Toast.makeText(this@LogFragment.activity, "Row not deleted", Toast.LENGTH_SHORT).show()
                    }
                }
                builder.setNegativeButton("No") { dialog, which ->
                    dialog.dismiss()
                    logListAdapter.notifyItemChanged(position)
                }
                builder.create().show()
            }

            override fun onChildDraw(c: Canvas, recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, dX: Float, dY: Float, actionState: Int, isCurrentlyActive: Boolean) {
                var bitmap: Bitmap?

                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    val itemView = viewHolder.itemView
                    val height = itemView.bottom.toFloat() - itemView.top.toFloat()
                    val width = height / 3

                    if (dX > 0) {
                        p.color = Color.parseColor("#388E3C")
                        val background = RectF(itemView.left.toFloat(), itemView.top.toFloat(), dX, itemView.bottom.toFloat())
                        c.drawRect(background, p)
                        bitmap = BitmapFactory.decodeResource(this@LogFragment.resources, R.drawable.delete)
                        val icon_dest = RectF(itemView.left.toFloat() + width, itemView.top.toFloat() + width, itemView.left.toFloat() + 2 * width, itemView.bottom.toFloat() - width)
                        c.drawBitmap(bitmap, null, icon_dest, p)
                    } else {
                        p.color = Color.parseColor("#D32F2F")
                        val background = RectF(itemView.right.toFloat() + dX, itemView.top.toFloat(), itemView.right.toFloat(), itemView.bottom.toFloat())
                        c.drawRect(background, p)
                        bitmap = BitmapFactory.decodeResource(this@LogFragment.resources, R.drawable.delete)
                        val icon_dest = RectF(itemView.right.toFloat() - 2 * width, itemView.top.toFloat() + width, itemView.right.toFloat() - width, itemView.bottom.toFloat() - width)
                        c.drawBitmap(bitmap, null, icon_dest, p)
                    }
                }
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
            }
        }
        val itemTouchHelper = ItemTouchHelper(simpleItemTouchCallback1)
        itemTouchHelper.attachToRecyclerView(recyclerView)
    }


    /**
     * Prefixes +91 unless the number already contains it anywhere, so 12345 becomes +9112345. A
     * null number makes the check throw, which is caught and printed.
     */
    @Throws(UnsupportedEncodingException::class)
    private fun sendOverWhatsapp(mobileNo: String?, info: String) {
        var mobileNo = mobileNo
        try {
            if (!mobileNo!!.contains("+91")) {
                mobileNo = "+91$mobileNo"
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }


        // When the app is installed, opens a send URL whose text is URL-encoded as UTF-8, so
        // spaces become +, and pins the intent to the app's package; it launches only if something
        // resolves the intent. Otherwise a toast appears and the store page opens.
        if (whatsappInstalledOrNot("com.whatsapp")) {
            val packageManager = activity!!.packageManager
            val i = Intent(Intent.ACTION_VIEW)
            val url = "https://api.whatsapp.com/send?phone=" + mobileNo + "&text=" + URLEncoder.encode(info, "UTF-8")
            i.setPackage("com.whatsapp")
            i.data = Uri.parse(url)
            if (i.resolveActivity(packageManager) != null) {
                activity!!.startActivity(i)
            }

        } else {

            val uri = Uri.parse("market://details?id=com.whatsapp")
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            Toast.makeText(context, "WhatsApp not Installed", Toast.LENGTH_SHORT).show()
            startActivity(goToMarket)
        }
    }

    //Checking either whatsapp installed or not
    private fun whatsappInstalledOrNot(uri: String): Boolean {
        val pm = context!!.packageManager
        var app_installed = false
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed, and
            // that is the only case mapped to false.
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES)
            app_installed = true
        } catch (e: PackageManager.NameNotFoundException) {
            app_installed = false
        }


        return app_installed
    }

    /**
     * Handles only request code 1, the CRM search, with RESULT_OK. The GetQRData string, which may
     * be null, is passed on under the same key as a Serializable argument.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                val strCardInfo = data?.getStringExtra("GetQRData")
                val bundle = Bundle()
                bundle.putSerializable("GetQRData", strCardInfo)
                (activity as HomeMainActivity).onSwtichCardInfoFragment()

                changeFragment(CardInfoFragment(), bundle, "Edit")
            }
        }
    }


    fun hideSoftKeyboard(activity: Activity) {
        try {
            val inputMethodManager = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            // currentFocus is null when no view has focus; the !! then throws and the empty catch
            // makes the call a no-op.
            inputMethodManager.hideSoftInputFromWindow(activity.currentFocus!!.windowToken, 0)
        } catch (e: Exception) {
        }

    }

    /**
     * The pop and the commit are both queued and run in order: every back stack entry is popped
     * first, then the replace runs, so afterwards the stack holds only this screen under the given
     * name. Arguments are set before the commit, while the fragment is not yet attached.
     */
    fun changeFragment(fragment: Fragment, bundle: Bundle?, backstack: String?) {

        hideSoftKeyboard(activity!!)

        val fragmentmanager = fragmentManager
        val fragmentTransaction = fragmentmanager!!.beginTransaction()
        fragmentTransaction.replace(R.id.framelayout_home, fragment)
        fragmentTransaction.addToBackStack(backstack)

        fragment.arguments = bundle

        fragmentmanager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        fragmentTransaction.commit()
    }

    /**
     * Reading this Unit property parses the first stored QR vCard again each time and fills the
     * profile fields and exportRequest; nothing is cached. With no stored record nothing changes.
     */
    val userQRCodeInfo: Unit
        get() {
            try {
                val myPrefs = activity!!.getSharedPreferences("QRCODE_INFO", Context.MODE_PRIVATE)
                val photoPath = myPrefs.getString("photoUri", "")!!

                val qrList = databaseHelper.myQrDetails
                if (qrList.size != 0) {
                    // parse reads every vCard in the text, and only the first is used.
                    val vcard = Ezvcard.parse(qrList[0].myQrDetails).first()
                    // substring(0) keeps the whole number; the regex then removes every non-digit,
                    // so +12 (345) 67-8 becomes 12345678.
                    strMobileNo = qrList[0].myQrMobileNo!!.substring(0)
                    strMobileNo = strMobileNo!!.replace("[^0-9]".toRegex(), "")
                    strPhoNo = strMobileNo
                    exportRequest.usermobile = strPhoNo

                    if (vcard.structuredNames.size > 0) {
                        strFirstName = vcard.structuredNames[0].given
                        strLastName = vcard.structuredNames[0].family
                        // String concatenation turns a missing given or family name into the text
                        // null.
                        strFullName = strFirstName + " " + strLastName
                        exportRequest.userName = strFullName

                    }

                    if (vcard.emails.size > 0) {
                        strEmail = vcard.emails[0].value
                        exportRequest.useremail = strEmail

                    }

                    if (vcard.emails.size > 1) {
                        val webAddress1 = vcard.emails[1].value
                        if (webAddress1 != null) {
                            strEmail2 = webAddress1
                        }
                    }

                    if (vcard.emails.size > 2) {
                        val webAddress1 = vcard.emails[2].value
                        if (webAddress1 != null) {
                            strEmail3 = webAddress1
                        }
                    }

                    if (vcard.addresses.size > 0) {
                        val streetAdrees = vcard.addresses[0].streetAddressFull
                        val cityAdrees = vcard.addresses[0].locality
                        val stateAdrees = vcard.addresses[0].region
                        val pinCodeAdrees = vcard.addresses[0].postalCode
                        val countryAdrees = vcard.addresses[0].country

                        // An address part replaces the old field value only when present, so a
                        // part absent from the vCard keeps whatever an earlier read stored.
                        if (streetAdrees != null)
                            strStreet = streetAdrees

                        if (cityAdrees != null)
                            strCity = cityAdrees

                        if (stateAdrees != null)
                            strState = stateAdrees

                        if (pinCodeAdrees != null) {
                            strZipCode = pinCodeAdrees
                        }


                        if (countryAdrees != null) {
                            strCountry = countryAdrees
                        }
                    }

                    if (vcard.addresses.size > 1) {
                        val streetAdrees = vcard.addresses[1].streetAddressFull
                        val cityAdrees = vcard.addresses[1].locality
                        val stateAdrees = vcard.addresses[1].region
                        val pinCodeAdrees = vcard.addresses[1].postalCode
                        val countryAdrees = vcard.addresses[1].country

                    }


                    if (vcard.organizations.size > 0) {
                        // An organization property can hold several values; only the first is
                        // kept.
                        val organisationalValues = vcard.organizations[0].values.firstOrNull()
                        if (organisationalValues != null) {
                            strOrganisation = organisationalValues

                        }

                    }


                    if (vcard.titles.size > 0) {
                        val design = vcard.titles[0].value
                        if (design != null) {
                            strDesignation = design
                        }
                    }

                    if (vcard.telephoneNumbers.size > 2) {
                        val phoNo = vcard.telephoneNumbers[2].text
                        if (phoNo != null) {
                        }
                    }
                    if (vcard.urls.size > 0) {
                        val webAddress = vcard.urls[0].value

                    }


                    if (vcard.urls.size > 1) {
                        val webAddress1 = vcard.urls[1].value
                        if (webAddress1 != null) {
                        }
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

    /**
     * Builds a non-cancelable share popup for one contact and stores it in dialog. Every action
     * closes it through that field, which is assigned before the popup is shown.
     */
    private fun showPopupForShare(data: ContactDetails?) {

        val inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val alertLayout = inflater.inflate(R.layout.popup_share_local_contact, null)
        val alert = AlertDialog.Builder(mContext, R.style.CustomDialog)
        alert.setView(alertLayout)
        alert.setCancelable(false)

        val txtHeader: TextView = alertLayout.findViewById(R.id.txtHeader) as TextView
        val linWhatsapp: LinearLayout = alertLayout.findViewById(R.id.linWhatsapp) as LinearLayout
        val linMsg: LinearLayout = alertLayout.findViewById(R.id.linMsg) as LinearLayout
        val linVoicCall: LinearLayout = alertLayout.findViewById(R.id.linVoicCall) as LinearLayout
        val linPushCRM: LinearLayout = alertLayout.findViewById(R.id.linPushCRM) as LinearLayout

        val isLoggedInWithCRM = MyUtils.getPref(mContext, resources.getString(R.string.sharedpreference_isLoggedIn), "false")

        // The CRM row has full opacity when logged in and is dimmed to alpha 200 of 255 otherwise.
        // It stays clickable either way, and its handler checks the flag again.
        if (isLoggedInWithCRM.equals("true", ignoreCase = true)) {
            linPushCRM.background.alpha = 0xFF
        } else {
            linPushCRM.background.alpha = 200
        }

        val linShareOwnContact: LinearLayout = alertLayout.findViewById(R.id.linShareOwnContact) as LinearLayout
        val ivCancel: ImageView = alertLayout.findViewById(R.id.ivCancel) as ImageView

        txtHeader.text = "Share your contact details"



        linWhatsapp.setOnClickListener {
            try {
                dialog.dismiss()

                // The text uses the profile fields as last read, so a missing value appears as
                // null; data and its name must be non-null.
                val shareInfo = "Hi ${data!!.name!!.trim()}, It was great to meet up. Let's stay connected here.\n\n" +
                        "- $strFirstName $strLastName , $strDesignation\n" +
                        "\"Stay connected with ReachMePlus\""

                sendOverWhatsapp(data.mobileNo, shareInfo)


            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }
        }

        linMsg.setOnClickListener {
            dialog.dismiss()
            sendOverSMS(data)
        }

        linVoicCall.setOnClickListener {

            // The call starts only after CALL_PHONE is granted, and on refusal the popup stays
            // open. A rationale request simply continues the permission request.
            Dexter.withActivity(activity)
                    .withPermissions(Manifest.permission.CALL_PHONE)
                    .withListener(object : MultiplePermissionsListener {
                        override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                            if (report != null && report.areAllPermissionsGranted()) {
                                dialog.dismiss()
                                val callIntent = Intent(Intent.ACTION_CALL, Uri.parse("tel:" + data!!.mobileNo))
                                startActivity(callIntent)
                            }
                        }

                        override fun onPermissionRationaleShouldBeShown(permissions: MutableList<PermissionRequest>?, token: PermissionToken?) {
                            token?.continuePermissionRequest()
                        }
                    })
                    .onSameThread()
                    .check()

        }

        linPushCRM.setOnClickListener {
            try {
                val isNetAvailable = MyUtils.isNetworkAvailable(mContext)
                if (isNetAvailable) {
                    // The popup closes as soon as the network is available, before the login
                    // check, so a user who is not logged in sees the toast after the popup is
                    // gone.
                    dialog.dismiss()
                    if (isLoggedInWithCRM.equals("true", ignoreCase = true)) {
                        val contact = CRMRequest.Contact()

                        if (data!!.name != null) {
                            // Splits on runs of whitespace: the first word becomes fname, and the
                            // last becomes lname only when there are two or more words. So a b c
                            // gives a and c, and a single word leaves lname unset.
                            val wordsList = data.name!!.split("\\s+".toRegex())

                            for (i in wordsList.indices) {
                                if (i == 0) {
                                    contact.fname = wordsList[i]
                                } else if (i == wordsList.size - 1) {
                                    contact.lname = wordsList[wordsList.size - 1]
                                }
                            }
                        }

                        contact.mobile = data.mobileNo
                        contact.email = data.email
                        contact.designation = data.designation
                        contact.organization = data.organisation

                        contact.street = data.street
                        contact.city = data.city
                        contact.state = data.state
                        contact.pinCode = data.pincode
                        contact.country = data.country

                        contact.groupname = data.columnGroupName
                        contact.date = Utils.getCreatedDate()

                        contact.workwesite = data.webAddress
                        contact.personalwesite = data.personalWebsite

                        contact.email1 = data.email2
                        contact.email2 = data.email3


                        // Account id and secret come from preferences with empty defaults and are
                        // sent as they are.
                        val accId = MyUtils.getPref(mContext, resources.getString(R.string.sharedpreference_account_id), "")
                        val secrete = MyUtils.getPref(mContext, resources.getString(R.string.sharedpreference_secrete), "")
                        connectWithCRM(accId, secrete, contact)

                    } else {
                        Utils.showToast(mContext, "you are not connected to CRM")
                    }
                } else {
                    Toast.makeText(mContext, "Internet not available", Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        linShareOwnContact.setOnClickListener {
            // Reads the profile again so the link carries current values.
            userQRCodeInfo
            // Joins five address parts with single spaces and turns nulls into empty text, so a
            // street and a city alone give the street, the city and three trailing spaces.
            val addr = "" + (strStreet ?: "") + " " + (strCity ?: "") + " " + (strState ?: "") + " " + (strZipCode ?: "") + " " + (strCountry ?: "")
            dialog.dismiss()

            // No link popup opens for a contact without a mobile number, and by then the share
            // popup is already closed.
            if (data!!.mobileNo != null) {
                showPopupForShareDyanamicLink(strFirstName, strLastName, strMobileNo,
                        strEmail, strOrganisation, strDesignation, addr, data)
            }
        }

        ivCancel.setOnClickListener {
            dialog.dismiss()
        }

        // Assigned before show, so the click handlers above see this dialog. The transparent
        // window background lets the layout's own shape show.
        dialog = alert.create()
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.show()
    }


    /**
     * Builds the second popup, which offers the user's own details to the chosen contact as a
     * link. Both buttons build the same URL and message and differ only in the channel flag passed
     * to Utils.getLinkForPopup.
     */
    private fun showPopupForShareDyanamicLink(FName: String?, LName: String?, mobileNo: String?, Email: String?,
                                              Org: String?, Des: String?, addr: String, data: ContactDetails?) {
        try {
            val inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            val alertLayout = inflater.inflate(R.layout.popup_share_contactinfo, null)
            val alert = AlertDialog.Builder(mContext, R.style.CustomDialog)
            alert.setView(alertLayout)
            alert.setCancelable(false)

            val txtHeader: TextView = alertLayout.findViewById(R.id.txtHeader) as TextView
            val linWhatsapp: LinearLayout = alertLayout.findViewById(R.id.linWhatsapp) as LinearLayout
            val ivCancel: ImageView = alertLayout.findViewById(R.id.ivCancel) as ImageView
            val linMsg: LinearLayout = alertLayout.findViewById(R.id.linMsg) as LinearLayout

            // data must be non-null; a null name appears as the text null in the header.
            txtHeader.text = "Do you want to share your contact details with " + data!!.name

            linWhatsapp.setOnClickListener {
                var userFirstName = ""
                var userLastName = ""

                if (data.name != null) {
                    val userName = data.name
                    val nameArray: MutableList<String> = userName!!.split(" ").toTypedArray().toMutableList()
                    // drop the empty parts left by repeated, leading or trailing spaces
                    nameArray.removeAll { it.isEmpty() }
                    userFirstName = nameArray.firstOrNull() ?: ""
                    try {
                        userLastName = nameArray[1]
                    } catch (e: Exception) {
                    }

                }
                // A null field is sent as the text null, because encodeParam calls toString on it.
                val queString = "http://links.example/contact?userFName=${encodeParam(FName)}&userLName=${encodeParam(LName)}&mobileNo=${encodeParam(mobileNo)}&email=${encodeParam(Email)}&Org=${encodeParam(Org)}&Addr=${encodeParam(addr)}&Desi=${encodeParam(Des)}"
                val url = queString


                // strFullName and strMobileNo are read when the button is tapped, so they reflect
                // the last profile read.
                val message = "Dear $userFirstName $userLastName - $strFullName($strMobileNo) has just added you as contact. We meet at Indiasoft."

                val number = data.mobileNo

                // true selects WhatsApp; the SMS button below passes false.
                Utils.getLinkForPopup(url, activity, activity, "ReachMePlus", message,
                        true, number, dialogDynamicLink, strFullName ?: "")
                dialogDynamicLink.dismiss()

            }

            linMsg.setOnClickListener {
                var userFirstName = ""
                var userLastName = ""

                if (data.name != null) {
                    val userName = data.name
                    val nameArray: MutableList<String> = userName!!.split(" ").toTypedArray().toMutableList()
                    // drop the empty parts left by repeated, leading or trailing spaces
                    nameArray.removeAll { it.isEmpty() }
                    userFirstName = nameArray.firstOrNull() ?: ""
                    try {
                        userLastName = nameArray[1]
                    } catch (e: Exception) {
                    }

                }
                val queString = "http://links.example/contact?userFName=${encodeParam(FName)}&userLName=${encodeParam(LName)}&mobileNo=${encodeParam(mobileNo)}&email=${encodeParam(Email)}&Org=${encodeParam(Org)}&Addr=${encodeParam(addr)}&Desi=${encodeParam(Des)}"
                val url = queString


                val message = "Dear $userFirstName $userLastName - $strFullName($strMobileNo) has just added you as contact. We meet at Indiasoft."

                val number = data.mobileNo

                Utils.getLinkForPopup(url, activity, activity, "ReachMePlus", message,
                        false, number, dialogDynamicLink, strFullName ?: "")
                dialogDynamicLink.dismiss()

            }
            ivCancel.setOnClickListener {
                dialogDynamicLink.dismiss()
            }

            val dialog = alert.create()
            // The field is set before any button can be tapped, and relayLogClick also dismisses
            // through it.
            dialogDynamicLink = dialog
            dialogDynamicLink.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            dialogDynamicLink.show()
        } catch (e: Exception) {
            // Any failure while building is printed and no popup appears; dialogDynamicLink then
            // keeps its previous value, if it had one.
            e.printStackTrace()
        }


    }

    /**
     * Needs at least one stored QR record. With none it shows a toast and returns.
     */
    private fun sendOverSMS(data: ContactDetails?) {

        val qrList = databaseHelper.myQrDetails
        if (qrList.isEmpty()) {
            Toast.makeText(mContext, "Please Update Your Profile First Name", Toast.LENGTH_SHORT).show()
            return
        }
        // Reads the profile into locals that shadow the fields, so the SMS text does not depend on
        // the userQRCodeInfo getter having run.
        val vcard = Ezvcard.parse(qrList[0].myQrDetails).first()
        val strFirstName: String
        val strLastName: String
        var strDesignation = ""


        if (vcard.structuredNames.size > 0) {

            strFirstName = vcard.structuredNames[0].given
            strLastName = vcard.structuredNames[0].family
        } else {
            strFirstName = ""
            strLastName = ""
        }


        if (vcard.titles.size > 0) {
            val design = vcard.titles[0].value
            if (design != null) {
                strDesignation = design
            }
        }


        // Checks run in the order first name, last name, designation; the first one missing shows
        // its toast and nothing is sent.
        if (strFirstName.isNotEmpty()) {
            if (strLastName.trim().isEmpty()) {
                Toast.makeText(mContext, "Please UpdateYour  Profile Last Name", Toast.LENGTH_SHORT).show()
                return
            } else if (strDesignation.isEmpty()) {
                Toast.makeText(mContext, "Please Update Your Profile Designation", Toast.LENGTH_SHORT).show()
                return
            } else {
                // Unlike the WhatsApp text, this one puts the designation right after the comma
                // with no space.
                val shareInfo = "Hi ${data!!.name!!.trim()}, It was great to meet up. Let's stay connected here.\n\n" +
                        "- $strFirstName $strLastName ," +
                        strDesignation + "\n" +
                        "\"Stay connected with ReachMePlus\""

                if (data.mobileNo != null) {
                    // Surrounding spaces are trimmed, and a number that is blank after trimming
                    // gets the both-fields toast.
                    val strMobileNo = data.mobileNo!!.trim()
                    if (strMobileNo.isNotEmpty() && shareInfo.isNotEmpty()) {
                        sendSMS(strMobileNo, shareInfo)
                    } else {
                        Toast.makeText(mContext, "Please enter both phone number and message.", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(mContext, "Mobile number is not found", Toast.LENGTH_SHORT).show()
                }


            }
        } else {
            Toast.makeText(mContext, "Please Update Your Profile First Name", Toast.LENGTH_SHORT).show()
        }

    }


    /**
     * Opens the default SMS app through an sms: URI with the text in sms_body; nothing happens if
     * no app resolves the intent.
     */
    private fun sendSMS(phoneNumber: String?, text: String) {
        if (phoneNumber != null) {
            val uri = Uri.parse("sms:" + phoneNumber)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.putExtra("sms_body", text)
            try {
                if (intent.resolveActivity(mContext.packageManager) != null) {
                    mContext.startActivity(intent)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    /**
     * The sender fields are set only when the first QR vCard has a structured name; otherwise they
     * keep their empty defaults.
     */
    fun geSenderId() {
        val myPrefs = activity!!.getSharedPreferences("QRCODE_INFO", Context.MODE_PRIVATE)

        val qrList = databaseHelper.myQrDetails
        if (qrList.size > 0) {
            val vcard = Ezvcard.parse(qrList[0].myQrDetails).first()
            val profile: BackupDataReq.Profile
            var strMobileNo: String? = qrList[0].myQrMobileNo!!.substring(0)


            if (vcard.structuredNames.size > 0) {
                profile = BackupDataReq.Profile()
                profile.fname = vcard.structuredNames[0].given
                profile.lname = vcard.structuredNames[0].family
                strMobileNo = qrList[0].myQrMobileNo!!.substring(0)
                strMobileNo = strMobileNo!!.replace("[^0-9]".toRegex(), "")
                // For example, given name A, family name B and digits 12345 give A B 12345.
                val senderValue = vcard.structuredNames[0].given + " " + vcard.structuredNames[0].family + " " + strMobileNo
                this.senderValue = senderValue
                strMobileN0 = strMobileNo
                strFirstNamE = vcard.structuredNames[0].given
                strLastNamE = vcard.structuredNames[0].family
            }
        }
    }

    /**
     * Property initializers run at construction, well before onCreateView calls geSenderId, so
     * these defaults are in place before it overwrites them.
     */
    var senderValue: String = ""
    var strMobileN0: String = ""
    var strFirstNamE: String = ""
    var strLastNamE: String = ""


    /**
     * Builds a PUSH request with blank search fields, the device's ANDROID_ID and the given
     * contact, and sends it asynchronously. A sender is added only when the first name, last name
     * and digits from geSenderId are all non-empty.
     */
    private fun connectWithCRM(accId: String, secrete: String, contact: CRMRequest.Contact) {


        try {
            val androidId = Settings.Secure.getString(mContext.contentResolver,
                    Settings.Secure.ANDROID_ID)
            val mRetrofit = ApiClient.newClient(activity!!)
            val apiService = mRetrofit!!.create(ApiInterface::class.java)

            val connectCRMRequest = CRMRequest()
            connectCRMRequest.accountid = accId
            connectCRMRequest.secrete = secrete
            connectCRMRequest.mode = "PUSH"
            connectCRMRequest.search_firstname = ""
            connectCRMRequest.search_lastname = ""
            connectCRMRequest.search_organisation = ""
            connectCRMRequest.deviceid = androidId
            connectCRMRequest.devicetype = "android"


            if (!strFirstNamE.contentEquals("") && !strLastNamE.contentEquals("")
                    && !strMobileN0.contentEquals("")) {

                connectCRMRequest.mobile = strMobileNo
                connectCRMRequest.sender = "{$strFirstNamE $strLastNamE} {$strMobileN0}"
            }

            connectCRMRequest.contact = contact

            // The dialog cannot be cancelled, so it stays on screen until one of the callbacks
            // dismisses it.
            val progressDialog = ProgressDialog(activity)
            progressDialog.setCancelable(false)
            progressDialog.setMessage("Please Wait...")
            progressDialog.setCancelable(false)
            progressDialog.show()

            // The stored EnterPriseAPI preference, empty by default, goes in as the call's second
            // argument.
            val getLastTime = MyUtils.getPref(activity!!, resources.getString(R.string.sharedpreference_EnterPriseAPI), "")
            val call = apiService.crmConnectFectchAndAddContact(connectCRMRequest, getLastTime)
            call!!.enqueue(object : Callback<Void> {
                // Retrofit on Android delivers these callbacks on the main thread, so they can
                // touch dialogs and toasts. Any 2xx status counts as success, since the body is
                // Void.
                override fun onResponse(call: Call<Void>, response: Response<Void>) {
                    progressDialog.dismiss()
                    if (response.isSuccessful) {
                        Utils.showToast(mContext, "Contact pushed to CRM")
                    } else {
                        Utils.showToast(mContext, "Unable to push contact to CRM")
                    }
                }

                override fun onFailure(call: Call<Void>, t: Throwable) {
                    progressDialog.dismiss()
                    Utils.showToast(mContext, "Unable to push contact to CRM")
                }
            })
        } catch (e: Exception) {
            // An exception while building or sending the request is printed, and no result toast
            // is shown.
            e.printStackTrace()
        }


    }


    /**
     * Queries the device contacts off the main thread and hands the result to
     * setPhoneContactAdapter. It is an inner class so that it can use mContext and the raw-contact
     * helpers.
     */
    private inner class FetchContactsAsynTask : AsyncTask<Void, Void, List<ContactDetails>>() {
        /**
         * DISPLAY_NAME_PRIMARY is used from API level 11 on.
         */
        private val DISPLAY_NAME = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            ContactsContract.Contacts.DISPLAY_NAME_PRIMARY
        else
            ContactsContract.Contacts.DISPLAY_NAME

        /**
         * Leaves out every contact whose display name contains @.
         */
        private val FILTER = "$DISPLAY_NAME NOT LIKE '%@%'"

        /**
         * Sorts by display name without regard to case, for example alice before Bob.
         */
        private val ORDER = String.format("%1\$s COLLATE NOCASE", DISPLAY_NAME)

        private val PROJECTION = arrayOf(ContactsContract.Contacts._ID, DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER)

        override fun doInBackground(vararg params: Void): List<ContactDetails>? {

            var contacts: MutableList<ContactDetails>?
            try {
                contacts = ArrayList()

                val cr = mContext.contentResolver
                // Each contact triggers further queries: first email, raw contact id, company
                // through that raw id, and phone when HAS_PHONE_NUMBER is above 0. Only the first
                // email row and the first phone row are kept.
                val cur = cr.query(ContactsContract.Contacts.CONTENT_URI, PROJECTION, FILTER, null, ORDER)
                if (cur != null) {
                    if (cur.moveToFirst()) {
                        do {
                            val id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID))
                            val name = cur.getString(cur.getColumnIndex(DISPLAY_NAME))
                            val hasPhone = cur.getInt(cur.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))
                            //this is Email code

                            var email: String? = null
                            val ce = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                                    null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", arrayOf(id), null)
                            if (ce != null) {
                                if (ce.moveToFirst()) {
                                    email = ce.getString(ce.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA))
                                }
                                ce.close()
                            }

                            val rawId = getRawContactId(id)

                            val partialName = getCompanyName(rawId)

                            //this is our mobile code
                            var phoneNo: String? = null
                            if (hasPhone > 0) {
                                val cp = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                                        null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", arrayOf(id), null)
                                if (cp != null) {
                                    if (cp.moveToFirst()) {
                                        phoneNo = cp.getString(cp.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                                        cp.close()
                                    }
                                }
                            }


                            // && binds tighter than ||, so a contact is kept when it has a valid
                            // email that differs from its name, or any phone number. A contact
                            // whose only email equals its name and that has no phone is dropped.
                            if (!TextUtils.isEmpty(email) &&
                                    Patterns.EMAIL_ADDRESS.matcher(email).matches() &&
                                    !email.equals(name, ignoreCase = true) ||
                                    !TextUtils.isEmpty(phoneNo)) {

                                val contactByCR = ContactDetails()

                                contactByCR.name = name
                                contactByCR.email = email
                                contactByCR.mobileNo = phoneNo
                                contactByCR.organisation = partialName
                                contacts.add(contactByCR)
                            }
                        } while (cur.moveToNext())
                        cur.close()
                    }
                }
            } catch (e: Exception) {
                // Any exception discards the partial results, and onPostExecute then leaves the
                // cached list and the screen unchanged.
                contacts = null
            }

            return contacts

        }

        /**
         * onPreExecute runs on the main thread before doInBackground, so the progress dialog
         * appears before the queries start.
         */
        override fun onPreExecute() {
            Utils.LoadingProgressDialog.showProgressDialog(mContext)
            super.onPreExecute()
        }


        override fun onPostExecute(contacts: List<ContactDetails>?) {
            // The progress dialog closes whether or not the query failed.
            Utils.LoadingProgressDialog.closeProgressDialog()

            if (contacts != null) {

                phoneContactDetails = contacts

                // Sorted again by lower-cased name, which needs every name to be non-null, so the
                // order matches the lower-case order used for saved contacts.
                Collections.sort(phoneContactDetails) { o1, o2 -> o1.name!!.lowercase().compareTo(o2.name!!.lowercase()) }
                setPhoneContactAdapter(phoneContactDetails)
            }

        }


    }


}
