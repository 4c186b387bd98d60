/*
 * Settings screen that backs up the contacts kept in the app's local database to a server and
 * restores them into both that database and the device contacts. On creation it asks the server
 * for the last backup date, shows it, and enables or dims the restore row based on the answer. The
 * backup row turns every local ContactDetails into a BackupDataReq.Contact and posts the list. The
 * restore row first checks runtime permissions, then fetches the saved list and hands it to
 * AddRestoreContactToDatabase on a background thread. The fields strMobileNO, strName and
 * strSurname are filled from the user's own vCard record and read afterwards to build the sender
 * string, so those reads must come after the fill.
 */
package com.norrolio.reachmePlus.vcard.fragments

import android.Manifest
import android.app.Fragment
import android.app.ProgressDialog
import android.content.ContentProviderOperation
import android.content.ContentResolver
import android.content.Context
import android.content.OperationApplicationException
import android.content.pm.PackageManager
import android.database.Cursor
import android.os.AsyncTask
import android.os.Bundle
import android.os.RemoteException
import android.provider.ContactsContract
import android.provider.Settings
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import butterknife.BindView
import butterknife.ButterKnife

import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.TedPermission
import com.norrolio.reachmePlus.vcard.Activities.HomeMainActivity
import com.norrolio.reachmePlus.vcard.Model.BackupDataReq
import com.norrolio.reachmePlus.vcard.Model.ContactDetails
import com.norrolio.reachmePlus.vcard.Model.LastUpdatedDateReq
import com.norrolio.reachmePlus.vcard.Model.LastUpdatedDateRes
import com.norrolio.reachmePlus.vcard.Model.RestoreDataRes
import com.norrolio.reachmePlus.vcard.R
import com.norrolio.reachmePlus.vcard.Utility.MyUtils
import com.norrolio.reachmePlus.vcard.Utility.PrefManager
import com.norrolio.reachmePlus.vcard.Utility.Utils
import com.norrolio.reachmePlus.vcard.database.DatabaseHelper
import com.norrolio.reachmePlus.vcard.network.ApiClient
import com.norrolio.reachmePlus.vcard.network.ApiInterface

import ezvcard.Ezvcard

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.TimeZone

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

/**
 * Framework Fragment whose views are bound by ButterKnife; it depends on being hosted by
 * HomeMainActivity, since onCreateView and init cast the activity to it.
 */
class SettingFragment : Fragment() {

    /**
     * Disabled and dimmed to alpha 200 when the last-backup query returns a non-200 code; enabled
     * at full alpha after a parsed last-backup date or a successful backup.
     */
    @BindView(R.id.linRestore)
    lateinit var linRestore: LinearLayout

    @BindView(R.id.linBackup)
    lateinit var linBackup: LinearLayout

    /**
     * Holds the last backup date; backup treats non-empty text as a sign that a server backup
     * already exists and asks before overwriting it.
     */
    @BindView(R.id.textBackupDateAndTime)
    lateinit var textBackupDateAndTime: TextView

    /**
     * Assigned from the hosting activity in init; every server call and toast reads it, so init
     * must run before any of them.
     */
    lateinit var mContext: Context

    var prefManager: PrefManager? = null
    /**
     * Created in init and always dereferenced with !!, so any use before init throws.
     */
    private var databaseHelper: DatabaseHelper? = null

    /**
     * Empty until getUserQRCodeInfo or getUserQRCodeInfoForUpdatedDate copies values from the
     * stored vCard; these three values form the sender string "{name surname} {mobile}".
     */
    var strMobileNO: String = ""
    var strName: String = ""
    var strSurname: String = ""
    /**
     * Set by getUserQRCodeInfo to given name, family name and mobile joined by single spaces.
     */
    var senderValue: String = ""

    /**
     * Adjusts the host toolbar, inflates the layout, binds views and then wires behaviour in init;
     * the casts throw ClassCastException under any other host activity.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        (activity as HomeMainActivity).visiblityGone()
        (activity as HomeMainActivity).setToolbar("Settings", true)
        setHasOptionsMenu(true)

        val view = inflater.inflate(R.layout.fragment_setting, container, false)
        // Binding must happen before init, which attaches listeners to the lateinit views;
        // otherwise accessing them throws UninitializedPropertyAccessException.
        ButterKnife.bind(this, view)
        prefManager = PrefManager(activity as Context)

        init(view)
        return view
    }

    /**
     * Sets up the context and database helper, starts the last-backup query and attaches the
     * restore and backup click handlers.
     */
    private fun init(view: View) {

        // Throws if the fragment is not attached, because activity is null then.
        mContext = activity!!
        databaseHelper = DatabaseHelper(mContext)

        (activity as HomeMainActivity).setToolBarExportMenu(false)

        // Without a connection the last-backup query is skipped, so the label stays empty and the
        // restore row keeps its layout state.
        if (MyUtils.isNetworkAvailable(mContext)) {
            getLastUdpatedDate()
        } else {
            Toast.makeText(mContext, resources.getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show()
        }

        // Restore runs only with a connection and only after TedPermission reports all listed
        // permissions granted; a denial is ignored and nothing happens.
        linRestore.setOnClickListener {
            try {
                if (MyUtils.isNetworkAvailable(mContext)) {
                    val permissionListener1 = object : PermissionListener {
                        override fun onPermissionGranted() {
                            apiCallingForRestoreData()
                        }

                        override fun onPermissionDenied(deniedPermissions: ArrayList<String>) {
                        }
                    }
                    TedPermission.with(activity)
                            .setPermissionListener(permissionListener1)
                            .setPermissions(Manifest.permission.INTERNET,
                                    Manifest.permission.ACCESS_NETWORK_STATE,
                                    Manifest.permission.READ_CONTACTS,
                                    Manifest.permission.WRITE_CONTACTS,
                                    Manifest.permission.CALL_PHONE).check()
                }
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
            }
        }

        // Backup reads all local contacts on the UI thread, refuses an empty list and asks for
        // confirmation only when a previous backup date is shown.
        linBackup.setOnClickListener {
            try {
                if (MyUtils.isNetworkAvailable(mContext)) {

                    val contactDetails = databaseHelper!!.allConactsDetails

                    if(contactDetails.size>0)
                    {
                        // The label gets text only from a last-backup fetch or a restore response,
                        // so empty text means no known backup and the upload starts without
                        // asking.
                        if (textBackupDateAndTime.text.toString() != null && textBackupDateAndTime.text.toString().length != 0)
                        {
                            val builder = AlertDialog.Builder(activity!!)
                            builder.setMessage("Do you want to backup ? \nPlease note this will override last backup.")
                                    .setCancelable(false)
                                    .setPositiveButton("Yes") { dialog, id ->
                                        apiCallingForBackupData(contactDetails)
                                    }
                                    .setNegativeButton("No") { dialog, id -> dialog.cancel() }
                            val alert = builder.create()
                            alert.show()
                        }else{
                            apiCallingForBackupData(contactDetails)
                        }
                    }
                    else
                    {
                        // An empty local table never reaches the server.
                        MyUtils.showToast(mContext,"Contact not available for backup.");
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    /**
     * Covers the platform permission path: restore runs only when the result array is non-empty
     * and each entry equals PERMISSION_GRANTED, whatever the request code. For example, results
     * [0, -1] stop the loop at the second entry and nothing runs.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        var granted = true
        if (grantResults.isNotEmpty()) {
            for (gr in grantResults) {
                // Check if request is granted or not
                if (gr != PackageManager.PERMISSION_GRANTED) {
                    granted = false
                    break
                }
            }
        } else {
            // An empty result array counts as denied.
            granted = false
        }
        if (granted) {
            apiCallingForRestoreData()
        }
    }

    /**
     * Requests the user's saved contacts in RESTORE mode, identifying the device by ANDROID_ID and
     * the user by the stored userId, and on a 200 reply passes any returned contacts to
     * AddRestoreContactToDatabase and shows the returned date as sent.
     */
    fun apiCallingForRestoreData() {
        try {
            // A missing userId key yields the empty-string default, so the request is still sent
            // with an empty id.
            val user_id = mContext.getSharedPreferences("QRCODE_INFO", Context.MODE_PRIVATE).getString("userId", "")!!

            val retrofit: Retrofit = ApiClient.newClient(activity)
            val apiService = retrofit.create(ApiInterface::class.java)

            val deviceid = Settings.Secure.getString(mContext.contentResolver, Settings.Secure.ANDROID_ID)

            val lastUpdatedDateReq = LastUpdatedDateReq()
            lastUpdatedDateReq.mode = "RESTORE"
            lastUpdatedDateReq.deviceid = deviceid
            lastUpdatedDateReq.devicetype = "android"
            lastUpdatedDateReq.lastbackup = Utils.getCreatedDate()
            lastUpdatedDateReq.id = user_id
            // This takes whatever strMobileNO holds from an earlier call and is replaced right
            // after.
            lastUpdatedDateReq.mobile = strMobileNO

            // Must run before the sender is built: it refreshes strName, strSurname and
            // strMobileNO from the stored vCard and overwrites request.mobile. With no stored
            // record or no name in the card it throws, and the outer catch ends restore before any
            // dialog is shown.
            getUserQRCodeInfoForUpdatedDate(lastUpdatedDateReq)
            // For example, given name "A", family name "B" and mobile "123" give "{A B} {123}".
            lastUpdatedDateReq.sender = "{" + strName + " " + strSurname + "} {" + strMobileNO + "}"

            // Non-cancelable, so the user waits until either callback dismisses it.
            val pd = ProgressDialog(activity)
            pd.setCancelable(false)
            pd.setMessage("Please Wait...")
            pd.setCancelable(false)
            pd.show()

            // Retrofit enqueues the call off the main thread and delivers the callbacks on the
            // Android main thread, so views are touched there directly.
            val returnedResponse = apiService.restoreData(lastUpdatedDateReq)
            returnedResponse.enqueue(object : Callback<RestoreDataRes> {
                override fun onResponse(call: Call<RestoreDataRes>, response: Response<RestoreDataRes>) {
                    pd.dismiss()
                    // Only status 200 counts as success; any other code, including other 2xx
                    // codes, shows the generic error toast.
                    if (response.code() == 200) {
                        val lastBackupedDate = response.body()!!.lastbackup

                        val fromUser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                        val myFormat = SimpleDateFormat("dd/MM/yyyy hh:mm a")

                        try {
                            // A null or empty contact list leaves local and device contacts
                            // untouched; only the label below is updated.
                            if (response.body()!!.contacts != null) {
                                if (response.body()!!.contacts!!.size > 0) {
                                    // The conversion and inserts run in an AsyncTask so the
                                    // database and contacts provider work stays off the main
                                    // thread.
                                    AddRestoreContactToDatabase().execute(response.body()!!.contacts)
                                }
                            }

                            // Unlike getLastUdpatedDate, the server string is shown without
                            // reformatting.
                            textBackupDateAndTime.setText(lastBackupedDate)
                        } catch (e: ParseException) {
                            e.printStackTrace()
                        }

                    } else {
                        Toast.makeText(mContext, resources.getString(R.string.unable_to_process_your_request), Toast.LENGTH_SHORT).show()
                    }
                }

                // A network failure shows the error toast and leaves all data unchanged.
                override fun onFailure(call: Call<RestoreDataRes>, t: Throwable) {
                    Toast.makeText(mContext, resources.getString(R.string.unable_to_process_your_request), Toast.LENGTH_SHORT).show()
                    t.printStackTrace()
                    pd.dismiss()
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Asks the server for the user's last backup date in LASTBACKUPDATE mode, sending only the
     * user id; a 200 reply is reformatted into the label and enables restore, while any other code
     * disables and dims the restore row.
     */
    fun getLastUdpatedDate() {
        try {
            val user_id = mContext.getSharedPreferences("QRCODE_INFO", Context.MODE_PRIVATE).getString("userId", "")!!

            val retrofit: Retrofit = ApiClient.newClient(activity)
            val apiService = retrofit.create(ApiInterface::class.java)

            val deviceid = Settings.Secure.getString(mContext.contentResolver, Settings.Secure.ANDROID_ID)

            val lastUpdatedDateReq = LastUpdatedDateReq()
            lastUpdatedDateReq.mode = "LASTBACKUPDATE"
            lastUpdatedDateReq.id = user_id

            val pd = ProgressDialog(activity)
            pd.setCancelable(false)
            pd.setMessage("Please Wait...")
            pd.setCancelable(false)
            pd.show()

            val returnedResponse = apiService.getLastUpdateDate(lastUpdatedDateReq)
            returnedResponse.enqueue(object : Callback<LastUpdatedDateRes> {
                override fun onResponse(call: Call<LastUpdatedDateRes>, response: Response<LastUpdatedDateRes>) {
                    pd.dismiss()
                    if (response.code() == 200) {

                        // The server value is expected to look like yyyy-MM-ddTHH:mm:ss, possibly
                        // followed by more characters and a Z.
                        var lastBackupedDate = response.body()!!.lastbackup
                        val createdDate = response.body()!!.createdon

                        // DateFormat.parse(String) reads only as much of the text as the pattern
                        // needs, so trailing milliseconds after the seconds field are ignored
                        // rather than rejected.
                        val fromUser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                        fromUser.setTimeZone(TimeZone.getTimeZone("Etc/Unknown"))
                        val myFormat = SimpleDateFormat("dd/MM/yyyy hh:mm a")

                        try {
                            // Removes every Z character; a null value stays null, so parse throws
                            // and the catch below keeps the label unchanged.
                            lastBackupedDate = lastBackupedDate?.replace("Z", "");
                            val formatedDateTime = fromUser.parse(lastBackupedDate)
                            // The output pattern is day/month/year with a 12-hour clock and an
                            // AM/PM marker.
                            val reformattedStr = myFormat.format(formatedDateTime)
                            textBackupDateAndTime.setText(reformattedStr)
                            // Restore is enabled only once a date has actually been parsed and
                            // shown.
                            linRestore.setEnabled(true)
                            linRestore.getBackground().setAlpha(255)
                        } catch (e: Exception) {
                            // On a parse failure the label and the restore row keep their current
                            // state.
                            e.printStackTrace()

                        }
                    } else {
                        // The alpha of 200 out of 255 makes the disabled row look faded.
                        linRestore.setEnabled(false)
                        linRestore.getBackground().setAlpha(200)
                    }
                }

                // A network failure only dismisses the dialog; no toast appears and the restore
                // row state is unchanged.
                override fun onFailure(call: Call<LastUpdatedDateRes>, t: Throwable) {
                    t.printStackTrace()
                    pd.dismiss()
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Converts each local contact into the request format, adds the user's profile and sender from
     * the stored vCard, and uploads everything in BACKUP mode; on a 200 reply it records that a
     * backup was taken, enables restore and refreshes the date label.
     */
    private fun apiCallingForBackupData(contactDetails: List<ContactDetails>) {
        try {
            val backupDataReq = BackupDataReq()

            val retrofit: Retrofit = ApiClient.newClient(activity)
            val apiService = retrofit.create(ApiInterface::class.java)

            val deviceid = Settings.Secure.getString(mContext.contentResolver,
                    Settings.Secure.ANDROID_ID)

            val contactlist: MutableList<BackupDataReq.Contact> = ArrayList()

            // One Contact is added per local contact; when the local name is null, the whole copy
            // block is skipped and an empty Contact is still sent.
            for (i in contactDetails.indices) {
                val contact = BackupDataReq.Contact()

                if (contactDetails.get(i).name != null) {

                    var arrListUserName: Array<String>

                    // Splitting on a single space yields empty pieces for repeated or edge spaces,
                    // for example "A  B" gives ["A", "", "B"].
                    arrListUserName = contactDetails.get(i).name!!.split(" ".toRegex()).toTypedArray()


                    // The loop walks a snapshot copy and removes one empty string per empty piece
                    // found, so all empty pieces are gone afterwards; "A  B" ends as ["A", "B"].
                    for (part in arrListUserName.copyOf()) {
                        if (part.equals("", ignoreCase = true)) {
                            val list: MutableList<String> = ArrayList(Arrays.asList(*arrListUserName))
                            list.remove("")
                            arrListUserName = list.toTypedArray()
                        }
                    }

                    // Only the first two words are sent: "A B C" gives fname "A" and lname "B",
                    // and "C" is dropped.
                    contact.fname = arrListUserName[0]

                    try {
                        // A one-word name makes index 1 throw; the catch leaves lname unset.
                        contact.lname = arrListUserName[1]
                    } catch (e: Exception) {
                        // name has no last part
                    }

                    try {
                        contact.address = contactDetails.get(i).address
                        contact.webAddress = contactDetails.get(i).webAddress
                        contact.title = contactDetails.get(i).title
                        // With a country code, both parts are trimmed and joined by one space, for
                        // example " 44" and "12345 " become "44 12345". Restore later splits on
                        // that space to recover the number.
                        if ((contactDetails.get(i).country_code) != null) {
                            contact.mobileNo = (contactDetails.get(i).country_code)!!.trim { it <= ' ' } + " " + (contactDetails.get(i).mobileNo)!!.trim { it <= ' ' }
                        } else {
                            contact.mobileNo = contactDetails.get(i).mobileNo
                        }

                        contact.email = contactDetails.get(i).email
                        contact.organisation = contactDetails.get(i).organisation
                        contact.groupName = contactDetails.get(i).columnGroupName
                        contact.designation = contactDetails.get(i).designation

                        contact.state = contactDetails.get(i).state
                        contact.city = contactDetails.get(i).city
                        contact.country = contactDetails.get(i).country
                        contact.pincode = contactDetails.get(i).pincode
                        contact.street = contactDetails.get(i).street
                        contact.title = contactDetails.get(i).title
                        contact.profileImagePath = contactDetails.get(i).profileImagePath

                        contact.note = contactDetails.get(i).note
                        contact.email2 = contactDetails.get(i).email2

                        // The country code is also sent on its own; restore uses its presence to
                        // choose how to split mobileNo.
                        contact.countryCode = contactDetails.get(i).country_code
                        contact.country_flag = contactDetails.get(i).country_flag
                        contact.email3 = contactDetails.get(i).email3
                        contact.telephone2 = contactDetails.get(i).telephone2
                        contact.workWebsite = contactDetails.get(i).workWebsite
                        contact.personalWebsite = contactDetails.get(i).personalWebsite

                        contact.homeStreet = contactDetails.get(i).homeStreet
                        contact.homeCity = contactDetails.get(i).homeCity
                        contact.homeState = contactDetails.get(i).homeState
                        contact.homeZip = contactDetails.get(i).homeZip
                        contact.homeCountry = contactDetails.get(i).homeCountry

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                contactlist.add(contact)
            }

            // Fills request.mobile, profile and sender and refreshes strName, strSurname and
            // strMobileNO; it must run before the sender check below, which reads those fields. If
            // it throws, the outer catch ends the backup before anything is sent.
            getUserQRCodeInfo(backupDataReq)

            val user_id = mContext.getSharedPreferences("QRCODE_INFO", Context.MODE_PRIVATE).getString("userId", "")!!

            backupDataReq.id = user_id
            backupDataReq.mode = "BACKUP"
            // Stamped with the current value from Utils.getCreatedDate, not a server time.
            backupDataReq.lastbackup = Utils.getCreatedDate()
            backupDataReq.deviceid = deviceid
            backupDataReq.devicetype = "android"

            // When surname and name are both non-empty, the braced "{name surname} {mobile}"
            // sender replaces the space-separated one set by getUserQRCodeInfo; otherwise that one
            // stays.
            if (!strSurname.contentEquals("") && !strSurname.contentEquals("")) {
                if (!strName.contentEquals("")) {
                    backupDataReq.mobile = strMobileNO
                    backupDataReq.sender = "{" + strName + " " + strSurname + "} {" + strMobileNO + "}"
                }
            }

            backupDataReq.contacts = contactlist

            val pd = ProgressDialog(activity)
            pd.setCancelable(false)
            pd.setMessage("Please Wait...")
            pd.setCancelable(false)
            pd.show()

            val returnedResponse = apiService.backupData(backupDataReq)
            // The body is declared Void, so only the status code is checked.
            returnedResponse.enqueue(object : Callback<Void> {
                override fun onResponse(call: Call<Void>, response: Response<Void>) {
                    pd.dismiss()
                    if (response.code() == 200) {
                        MyUtils.showToast(mContext, "Backup successfully completed")
                        // Calls the server again to show the new date; that call opens its own
                        // progress dialog.
                        getLastUdpatedDate()
                        // Stores the IsBackupTaken flag through the static PrefManager helper.
                        PrefManager.saveIsBackupTaken(mContext, "IsBackupTaken", true)
                        linRestore.getBackground().setAlpha(255)
                        linRestore.setEnabled(true)
                    } else {
                        Toast.makeText(mContext, resources.getString(R.string.unable_to_process_your_request), Toast.LENGTH_SHORT).show()
                    }
                }

                // A network failure only dismisses the dialog, without a toast.
                override fun onFailure(call: Call<Void>, t: Throwable) {
                    t.printStackTrace()
                    pd.dismiss()
                }
            })
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reads the first stored record of the user's own details, parses its text with ez-vcard and
     * takes the first card. The mobile is always copied into the request; name-based values are
     * set only when the card has a structured name. It requires at least one record whose text
     * parses into a card, since get(0) and first() throw otherwise.
     */
    fun getUserQRCodeInfo(request: BackupDataReq) {
        val pref = activity!!.getSharedPreferences("QRCODE_INFO", Context.MODE_PRIVATE)

        val vCardDetails = databaseHelper!!.myQrDetails

        val evCard = Ezvcard.parse(vCardDetails.get(0).myQrDetails).first()

        // substring(0) returns the whole string.
        request.mobile = vCardDetails.get(0).myQrMobileNo!!.substring(0)

        // Without a structured name only the mobile is set, and strName, strSurname and
        // strMobileNO keep their previous values.
        if (evCard.structuredNames.size > 0) {

            val profile = BackupDataReq.Profile()
            profile.setFname(evCard.structuredNames.get(0).given)
            profile.setLname(evCard.structuredNames.get(0).family)

            // Given name, family name and mobile are joined by single spaces; senderValue below
            // stores the same text.
            request.setSender(evCard.structuredNames.get(0).given + " " + evCard.structuredNames.get(0).family + " " + vCardDetails.get(0).myQrMobileNo!!.substring(0))
            senderValue = evCard.structuredNames.get(0).given + " " + evCard.structuredNames.get(0).family + " " + vCardDetails.get(0).myQrMobileNo!!.substring(0)
            request.profile = profile

            strMobileNO = vCardDetails.get(0).myQrMobileNo!!.substring(0)
            strName = evCard.structuredNames.get(0).given ?: ""
            strSurname = evCard.structuredNames.get(0).family ?: ""

        }
    }

    /**
     * Same source as getUserQRCodeInfo, but the fields are always overwritten and the first
     * structured name is read without a size check, so a card without one throws to the caller.
     */
    fun getUserQRCodeInfoForUpdatedDate(request: LastUpdatedDateReq) {
        val pref = activity!!.getSharedPreferences("QRCODE_INFO", Context.MODE_PRIVATE)

        val vCardDetails = databaseHelper!!.myQrDetails

        val evCard = Ezvcard.parse(vCardDetails.get(0).myQrDetails).first()

        strMobileNO = vCardDetails.get(0).myQrMobileNo!!.substring(0)
        strName = evCard.structuredNames.get(0).given ?: ""
        strSurname = evCard.structuredNames.get(0).family ?: ""

        request.mobile = vCardDetails.get(0).myQrMobileNo!!.substring(0)
    }

    /**
     * Scans every phone row in the device contacts and returns "number||name" for the first row
     * whose NUMBER text equals the argument exactly, or an empty string for no match or a null
     * argument. For example, "123" matches a row stored as "123" and returns "123||Jo", but not
     * one stored as "1 23".
     */
    fun contactExists(context: Context, number: String?): String {
        var strcontactDetails: String = ""
        if (number != null) {
            val cr: ContentResolver = context.getContentResolver()
            val curContacts: Cursor? = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null)
            var contactNumber = ""
            var contactName = ""
            while (curContacts!!.moveToNext()) {
                contactNumber = curContacts.getString(curContacts.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                contactName = curContacts.getString(curContacts.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME))


                if (number == contactNumber) {

                    //exists
                    strcontactDetails = "$contactNumber" + "||" + contactName
                    break
                }
            }
            curContacts?.close()
        }
        return strcontactDetails
    }

    /**
     * Creates a new device contact in one batch. The first operation inserts a raw contact with
     * null account type and name, and each later data row points to it through a back-reference.
     * Phone is added only when mobile is non-null; name, note, work email and organization rows
     * are always added. applyBatch runs on the calling thread; here it is called from
     * doInBackground.
     */
    @Throws(RemoteException::class, OperationApplicationException::class)
    fun insertContactPhoneNumber(mobile: String?, name: String?, notes: String?, strEmailId: String?, strOrganisation: String?, strDesignation: String?) {

        val contentProviderOperation: ArrayList<ContentProviderOperation> = ArrayList<ContentProviderOperation>()

        // The list is still empty, so this index is 0, and the back-references below resolve to
        // the raw contact ID produced by the first operation.
        val rawContactInsertIndex: Int = contentProviderOperation.size
        contentProviderOperation.add(
                ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                        .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                        .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                        .build()
        )

        if (mobile != null) {
            // A "+" is put in front of the stored number, so "4412345" is saved as "+4412345".
            contentProviderOperation.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, rawContactInsertIndex)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, "+" + mobile)
                    .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                    .build())
        }

        contentProviderOperation.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, rawContactInsertIndex)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name)
                .build())


        contentProviderOperation.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, rawContactInsertIndex)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Note.NOTE, (notes ?: "") + "\n- Scanned by ReachMePlus")
                .build())

        // The email row is added even when strEmailId is null.
        contentProviderOperation.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID, rawContactInsertIndex)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Email.DATA, strEmailId)
                .withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK)
                .build())

        contentProviderOperation.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID, rawContactInsertIndex)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, strOrganisation)
                .withValue(ContactsContract.CommonDataKinds.Organization.TITLE, strDesignation)
                .build())

        // Applies the queued operations in order through the contacts provider; RemoteException
        // and OperationApplicationException go to the caller.
        activity!!.contentResolver.applyBatch(ContactsContract.AUTHORITY, contentProviderOperation)

    }


    /**
     * Inner AsyncTask, so it uses the fragment's databaseHelper, activity and mContext. The
     * progress dialog is shown on the UI thread, the restore runs in doInBackground, and the
     * result is reported by a toast on the UI thread.
     */
    inner class AddRestoreContactToDatabase : AsyncTask<List<BackupDataReq.Contact>, Void, Boolean>() {
        var progressDialog: ProgressDialog? = null
        override fun onPreExecute() {
            progressDialog = ProgressDialog(activity)
            progressDialog!!.setCancelable(false)
            progressDialog!!.setMessage("Please Wait...")
            progressDialog!!.setCancelable(false)
            progressDialog!!.show()
            super.onPreExecute()
        }

        /**
         * Replaces the local contact table with the server list, then for each contact rebuilds
         * country code and number, makes sure its group exists, inserts it locally and recreates
         * it in the device contacts.
         */
        protected override fun doInBackground(vararg params: List<BackupDataReq.Contact>): Boolean {

            var rowcountId = -1L


            try {
                val listContactTest: List<BackupDataReq.Contact>
                listContactTest = params[0]
                // A null list or an empty list returns false without touching the local table.
                return if (listContactTest == null) {
                    false
                } else if (listContactTest.size > 0) {
                    // The local table is dropped and recreated first, so the restore replaces
                    // local contacts instead of merging them.
                    databaseHelper!!.deleteAndCreateContactTable()
                    for (i in listContactTest.indices) {
                        val restoreContact = ContactDetails()
                        try {
                            // First and last name are joined with a space only when lname is
                            // present: "A" and "B" give "A B", and "A" with no lname gives "A".
                            restoreContact.name = listContactTest.get(i)?.fname.toString() + (listContactTest.get(i)?.lname?.let { " " + it } ?: "")
                            restoreContact.email = listContactTest.get(i)?.email
                            restoreContact.address = listContactTest.get(i)?.address
                            restoreContact.columnGroupName = listContactTest.get(i)?.groupName
                            restoreContact.organisation = listContactTest.get(i)?.organisation
                            restoreContact.country = listContactTest.get(i)?.country
                            restoreContact.designation = listContactTest.get(i)?.designation
                            restoreContact.webAddress = listContactTest.get(i)?.webAddress
                            restoreContact.state = listContactTest.get(i)?.state
                            restoreContact.city = listContactTest.get(i)?.city
                            restoreContact.profileImagePath = listContactTest.get(i)?.profileImagePath
                            restoreContact.pincode = listContactTest.get(i)?.pincode
                            restoreContact.street = listContactTest.get(i)?.street

                            restoreContact.title = listContactTest.get(i)?.title
                            restoreContact.note = listContactTest.get(i)?.note
                            restoreContact.email2 = listContactTest.get(i)?.email2
                            restoreContact.email3 = listContactTest.get(i)?.email3
                            restoreContact.telephone2 = listContactTest.get(i)?.telephone2
                            restoreContact.workWebsite = listContactTest.get(i)?.workWebsite
                            restoreContact.personalWebsite = listContactTest.get(i)?.personalWebsite

                            restoreContact.homeStreet = listContactTest.get(i)?.homeStreet
                            restoreContact.homeCity = listContactTest.get(i)?.homeCity
                            restoreContact.homeState = listContactTest.get(i)?.homeState
                            restoreContact.homeZip = listContactTest.get(i)?.homeZip
                            restoreContact.homeCountry = listContactTest.get(i)?.homeCountry
                            restoreContact.mobileNo = listContactTest.get(i)?.mobileNo
                            // With a country code, the number is the text after the last space, so
                            // "44 12345" gives "12345". Text without a space is kept whole.
                            if ((listContactTest.get(i)?.countryCode) != null) {
                                restoreContact.setMobileNo(listContactTest.get(i)?.mobileNo!!.substringAfterLast(" "))
                                restoreContact.setCountry_code(listContactTest.get(i)?.countryCode)
                                restoreContact.country_flag = listContactTest.get(i)?.country_flag
                            } else {
                                // Without a country code, a value with a space is split: "44
                                // 12345" gives code "44" and number "12345".
                                val values: Array<String> = listContactTest.get(i)?.mobileNo!!.split(" ".toRegex()).toTypedArray()
                                if (values.size > 1) {
                                    restoreContact.setCountry_code(values[0])
                                    restoreContact.setMobileNo(values[1])
                                } else {

                                    if ((listContactTest.get(i)?.countryCode) != null) {
                                        if ((TextUtils.isEmpty(listContactTest.get(i)?.countryCode))) {
                                            if (listContactTest.get(i)?.mobileNo!!.length > 11) {
                                                if (listContactTest.get(i)?.mobileNo!!.length == 12) {
                                                    restoreContact.setCountry_code(listContactTest.get(i)?.mobileNo!!.substring(0, 2))
                                                } else {
                                                    restoreContact.setCountry_code(listContactTest.get(i)?.mobileNo!!.substring(0, 3))
                                                }

                                                if (listContactTest.get(i)?.mobileNo!!.length == 12) {
                                                    restoreContact.setMobileNo(listContactTest.get(i)?.mobileNo!!.substring(listContactTest.get(i)?.mobileNo!!.length - 10))
                                                } else if (listContactTest.get(i)?.mobileNo!!.length == 13) {
                                                    restoreContact.setMobileNo(listContactTest.get(i)?.mobileNo!!.substring(listContactTest.get(i)?.mobileNo!!.length - 10))
                                                } else if (listContactTest.get(i)?.mobileNo!!.length == 14) {
                                                    restoreContact.setMobileNo(listContactTest.get(i)?.mobileNo!!.substring(listContactTest.get(i)?.mobileNo!!.length - 11))
                                                } else if (listContactTest.get(i)?.mobileNo!!.length == 15) {
                                                    restoreContact.setMobileNo(listContactTest.get(i)?.mobileNo!!.substring(listContactTest.get(i)?.mobileNo!!.length - 12))
                                                }
                                            } else {
                                                restoreContact.setMobileNo(listContactTest.get(i)?.mobileNo)
                                                restoreContact.setCountry_code("")
                                            }
                                        } else {
                                            restoreContact.setMobileNo(listContactTest.get(i)?.mobileNo)
                                            restoreContact.setCountry_code(listContactTest.get(i)?.countryCode)
                                        }
                                    } else {
                                        // A single unspaced value longer than 11 characters is cut
                                        // by length. A 12-character value gives a 2-character code
                                        // and the last 10 characters. A 13-character value gives a
                                        // 3-character code and the last 10. A 14-character value
                                        // gives a 3-character code and the last 11, and a
                                        // 15-character value gives a 3-character code and the last
                                        // 12. Longer values get a 3-character code and keep the
                                        // full number set above.
                                        if (listContactTest.get(i)?.mobileNo!!.length > 11) {
                                            if (listContactTest.get(i)?.mobileNo!!.length == 12) {
                                                restoreContact.setCountry_code(listContactTest.get(i)?.mobileNo!!.substring(0, 2))
                                            } else {
                                                restoreContact.setCountry_code(listContactTest.get(i)?.mobileNo!!.substring(0, 3))
                                            }

                                            if (listContactTest.get(i)?.mobileNo!!.length == 12) {
                                                restoreContact.setMobileNo(listContactTest.get(i)?.mobileNo!!.substring(listContactTest.get(i)?.mobileNo!!.length - 10))
                                            } else if (listContactTest.get(i)?.mobileNo!!.length == 13) {
                                                restoreContact.setMobileNo(listContactTest.get(i)?.mobileNo!!.substring(listContactTest.get(i)?.mobileNo!!.length - 10))
                                            } else if (listContactTest.get(i)?.mobileNo!!.length == 14) {
                                                restoreContact.setMobileNo(listContactTest.get(i)?.mobileNo!!.substring(listContactTest.get(i)?.mobileNo!!.length - 11))
                                            } else if (listContactTest.get(i)?.mobileNo!!.length == 15) {
                                                restoreContact.setMobileNo(listContactTest.get(i)?.mobileNo!!.substring(listContactTest.get(i)?.mobileNo!!.length - 12))
                                            }
                                        } else {
                                            // Values of up to 11 characters are kept as the number
                                            // with an empty country code.
                                            restoreContact.setMobileNo(listContactTest.get(i)?.mobileNo)
                                            restoreContact.setCountry_code("")
                                        }
                                    }

                                }
                            }
                        } catch (e: Exception) {
                            // A failure while copying fields is logged, and the contact is still
                            // inserted with the fields set so far.
                            e.printStackTrace()
                        }

                        try {
                            // The group is created only when absent; a null group name throws, is
                            // caught, and no group is created.
                            if (!databaseHelper!!.checkGroupExistOrNot(restoreContact.columnGroupName!!)) {
                                databaseHelper!!.addGroupBackground(restoreContact.columnGroupName)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        // Only the last insert's row id is kept, so the final result depends on
                        // the last contact alone.
                        rowcountId = databaseHelper!!.insertContact(restoreContact, restoreContact.columnGroupName)

                        val contactName = listContactTest.get(i)?.fname.toString() + (listContactTest.get(i)?.lname?.let { " " + it } ?: "")
                        val contactNumber = restoreContact.country_code + restoreContact.mobileNo

                        // The lookup uses the server's raw mobileNo, which may contain a space,
                        // not the rebuilt number. When it finds an id, that device contact is
                        // deleted before the fresh insert below.
                        val contactId= Utils.contactIdByPhoneNumber(activity!!, listContactTest.get(i)?.mobileNo)

                        if (contactId != null && !TextUtils.isEmpty(contactId)) {
                            /* Deleting the contact with its contact_id as a parameter of deleteContact(); method */
                            Utils.deleteContact(activity!!,contactId)
                        }

                        // The number passed here is the country code followed directly by the
                        // number, so code "44" and "12345" are saved as "+4412345".
                        insertContactPhoneNumber(contactNumber,contactName,listContactTest.get(i)?.note,listContactTest.get(i)?.email,listContactTest.get(i)?.organisation,listContactTest.get(i)?.designation)

                    }
                    // True when the last local insert did not return -1; failures of earlier
                    // contacts do not affect it.
                    rowcountId != -1L
                } else {
                    false
                }
            } catch (e: java.lang.Exception) {
            }

            // Reached only when the try block throws, because every path inside it returns; the
            // task then reports failure even if some contacts were already written.
            return false
        }

        /**
         * Runs on the UI thread after doInBackground and reports its result in a toast.
         */
        override fun onPostExecute(isAddedSuccessfully: Boolean) {
            progressDialog!!.dismiss()
            if (isAddedSuccessfully) {
                MyUtils.showToast(mContext, "Backup restored successfully")
            } else {
                MyUtils.showToast(mContext, "Backup restored Failed")
            }
        }

    }
}
