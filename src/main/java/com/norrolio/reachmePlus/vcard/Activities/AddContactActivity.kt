/*
 * Lets the user add a contact or edit one already saved, saving it both to the device address book
 * and to the app's own database. The form can be prefilled from an edited ContactDetails, a JSON
 * CardInfo, a scanned JSON CardInformation or saved country preferences. Saving runs saveContact:
 * isValid, then a digit-only duplicate search in device contacts, a single batch insert through
 * insertContactPhoneNumber, insertContactToDb and optional note and CRM steps. State shared across
 * these steps lives in activity fields: the edit texts, strGroupName, strFlag, selectedImageUri,
 * countryArrayList and pushToCRMDetails. Every exit path sets result code 405 and finishes, and
 * most of them also return the chosen group name.
 */
package com.norrolio.reachmePlus.vcard.Activities

import android.app.FragmentTransaction
import android.app.ProgressDialog
import android.content.ContentProviderOperation
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.OperationApplicationException
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.media.ExifInterface
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.RemoteException
import android.provider.ContactsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.norrolio.reachmePlus.vcard.Adapter.CountrySpinnerAdapter
import com.norrolio.reachmePlus.vcard.Model.CRMRequest
import com.norrolio.reachmePlus.vcard.Model.CardInfo
import com.norrolio.reachmePlus.vcard.Model.CardInformation
import com.norrolio.reachmePlus.vcard.Model.ContactDetails
import com.norrolio.reachmePlus.vcard.Model.CountriesCodeResponse
import com.norrolio.reachmePlus.vcard.Model.CountryCodeByIPResponse
import com.norrolio.reachmePlus.vcard.Model.ForceUpdateReq
import com.norrolio.reachmePlus.vcard.Model.LoginRes
import com.norrolio.reachmePlus.vcard.R
import com.norrolio.reachmePlus.vcard.Utility.MyUtils
import com.norrolio.reachmePlus.vcard.Utility.Utils
import com.norrolio.reachmePlus.vcard.database.DatabaseHelper
import com.norrolio.reachmePlus.vcard.database.DatabasehelperNote
import com.norrolio.reachmePlus.vcard.fragments.SearchGroupFragment
import com.norrolio.reachmePlus.vcard.network.ApiClient
import com.norrolio.reachmePlus.vcard.network.ApiInterface
import com.yalantis.ucrop.util.FileUtils
import de.hdodenhof.circleimageview.CircleImageView
import ezvcard.Ezvcard
import ezvcard.VCard
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.net.MalformedURLException
import java.net.URL
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.Locale
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

/**
 * Screen for adding or editing a contact. Its extras are "IS_EDIT", "EDIT_CARD_INFO", "Get",
 * "GetQRData", "CommingFrom", "Manually" and "fromCRM", each read in onCreate.
 *
 * Screen that saves the entered contact either as a new row or over the loaded contactDetails.
 */
class AddContactActivity : AppCompatActivity() {
    /**
     * Notes database opened in onCreate under the name "NotesDb"; it holds tblNotes and
     * tblReminder and is driven only through raw SQL strings passed to query.
     */
    var mydb: DatabasehelperNote? = null
    @BindView(R.id.edt_email)
    lateinit var edtEmail: EditText
    @BindView(R.id.edt_mobile)
    lateinit var edtMobile: EditText
    @BindView(R.id.edt_designation_profile)
    lateinit var edtDesignationProfile: EditText
    @BindView(R.id.edt_personname)
    lateinit var edtPersonname : EditText
    @BindView(R.id.edt_lastname)
    lateinit var edtLastname : EditText
    @BindView(R.id.edt_organisation)
    lateinit var edtOrganisation : EditText
    @BindView(R.id.edt_country)
    lateinit var edtCountry : EditText
    @BindView(R.id.edt_city)
    lateinit var edtCity : EditText
    @BindView(R.id.edt_state)
    lateinit var edtState : EditText
    @BindView(R.id.edt_street)
    lateinit var edtStreet : EditText
    @BindView(R.id.edt_zip)
    lateinit var edtZip : EditText
    @BindView(R.id.edtAddNote)
    lateinit var edtAddNote : EditText
    var alertDialog: AlertDialog? = null
    var dialog: android.app.AlertDialog? = null
    var bundle: Bundle? = null
    @BindView(R.id.linear_flag)
    lateinit var linear_flag: LinearLayout
    var flag: ImageView? = null
    var edtCountryCode: TextView?= null
    /**
     * Holds the "Get" extra first and is then overwritten with the "GetQRData" extra, so after
     * onCreate it reflects the scanned card, not the CardInfo JSON.
     */
    var jsonString: String? = ""
    /**
     * Compared case-insensitively with "Scanner" in saveContact; that match is what routes a saved
     * contact to the CRM prompt instead of straight back to the caller.
     */
    var commingFrom: String? = ""
    var IP: String? = null
    /**
     * Request code shared by both permission requests in this class, the full list in onCreate and
     * the camera-only one on the profile image tap.
     */
    var PERMISSION_ALL = 1
    /**
     * Matched in onActivityResult to pick the camera branch, which reads the photo from fileUri
     * rather than from the result intent.
     */
    var REQ_TAKE_PICTURE = 7459
    /**
     * Matched in onActivityResult to pick the gallery branch, which reads the picked image from
     * the result intent's data.
     */
    var REQ_SOURCE_CHOOSER = 7460
    var mBitmap: Bitmap? = null
    /**
     * Content URI built by FileProvider in captureImage; the camera writes the full image there,
     * and onActivityResult decodes the bitmap back from it.
     */
    private var fileUri: Uri? = null
    /**
     * Image chosen for the contact; insertContactToDb and UpdateContactToDb store its string form
     * as profileImagePath, or an empty path when it is null.
     */
    var selectedImageUri: Uri? = null
    @BindView(R.id.btn_add_groups)
    lateinit var btnAddGroups: ImageView
    @BindView(R.id.layout_add_group)
    lateinit var layoutAddGroup: LinearLayout
    @BindView(R.id.txt_add_group)
    lateinit var txtAddGroup: EditText
    @BindView(R.id.btn_group_save)
    lateinit var btnGroupSave: Button
    /**
     * Currently selected group; isValid rejects a null or empty value, and the same value goes to
     * the database insert and to the "groupName" result extra.
     */
    var strGroupName: String? = ""
    /**
     * Snapshot of the last contact built by insertContactToDb or UpdateContactToDb;
     * pushContactToCRM reads it when the user confirms the push, so it must be set before that
     * point.
     */
    var pushToCRMDetails: ContactDetails? = ContactDetails()


    /**
     * Flag image URL for the selected country, written by the picker, ongetFlag, ongetCountrycode
     * and bindDataToUi, and saved as country_flag.
     */
    var strFlag:String?="";
    /**
     * Only the exact value "AddManualyy" in the "Manually" extra switches the form to the
     * prefilled-from-preferences mode with optional email.
     */
    var strManually:String?="";

    var databaseHelper: DatabaseHelper? = null
    /**
     * Assigned only in captureImage; onActivityResult reads it for EXIF data on Android Q and
     * later, which is why the camera branch relies on captureImage having run first.
     */
    lateinit var fPhotoFile: File
    /**
     * Set as a side effect of createImageFile; the update confirmation checks isInitialized before
     * passing it to saveContact, so a form without a camera photo passes an empty status.
     */
    lateinit var currentPhotoPath: String
    @BindView(R.id.layout_save)
    lateinit var layoutSave: TextView
    @BindView(R.id.img_account_profile)
    lateinit var imgAccountProfile: CircleImageView

    /**
     * Value of the "IS_EDIT" extra; any non-empty value makes the save button go through the two
     * update confirmations instead of saving directly.
     */
    private var strEdited: String? = ""
    /**
     * Assigned only when the "GetQRData" JSON parses; CallingLoginAPI callbacks later write a
     * status string into this same object.
     */
    lateinit var cardInfoModel: CardInformation
    var contactDetails: ContactDetails? = null

    @BindView(R.id.back_relative)
    lateinit var back_relative : RelativeLayout
    @BindView(R.id.floatingActionButton)
    lateinit var floatingActionButton : ImageView

    @BindView(R.id.SplitLine_hor1)
    lateinit var SplitLineHor1: View
    @BindView(R.id.spinner_group)
    lateinit var spinnerGroup: Button
    @BindView(R.id.layout_group)
    lateinit var layoutGroup: LinearLayout
    /**
     * Tracks whether the add-group panel is open, so the add button toggles between showing and
     * hiding it along with its icon.
     */
    var isAddGroupVisible: Boolean = false
    /**
     * Country list loaded from preferences by getCountryCodeDetails; it becomes null when the
     * stored JSON is missing, which is why every lookup here checks for null first.
     */
    var countryArrayList:ArrayList<CountriesCodeResponse.Country>? =ArrayList()

    /**
     * True makes email mandatory in isValid; false, set by the "AddManualyy" mode, only rejects an
     * email that is present but malformed.
     */
    var isManualentry = true

    var fragmentTransaction: FragmentTransaction? = null
    var telListCounter: Int = 0

    /**
     * This block holds the user's own card values read by getUserQRCodeInfo; connectWithCRM builds
     * its sender from strFirstName, strLastName and strMobileNo.
     */
    var strFullName: String? = null
    var strMobileNo: String? = null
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
    var strFirstName: String? = null
    var strLastName: String? = null

    /**
     * Builds the form in a fixed order: bind views and databases, bind an edited contact, load
     * countries, request permissions, then apply the "Get", "GetQRData" and "fromCRM" extras, and
     * finally wire the click handlers. Each prefill source runs in its own try block, so a missing
     * or unparsable extra is logged and the remaining steps still run.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.card_info_fragmentnew)
        ButterKnife.bind(this)
        flag = findViewById(R.id.flag)
        edtCountryCode = findViewById(R.id.edtCountryCode)
        databaseHelper = DatabaseHelper(this)
        // The create statements use "if not exists", so running them on every launch is harmless
        // and guarantees both tables exist before notes or reminders are touched.
        mydb = DatabasehelperNote(applicationContext, "NotesDb", null, 1)
        mydb!!.query("Create table if not exists tblNotes(ID INTEGER PRIMARY KEY AUTOINCREMENT,NoteDate varchar,NoteComments varchar,ContactId varchar,vchMobileNo varchar)")
        mydb!!.query("Create table if not exists tblReminder(ID INTEGER PRIMARY KEY AUTOINCREMENT,RemDateTime varchar,RemDate varchar,RemTime varchar,RemComments varchar,ContactId varchar,vchMobileNo varchar,EventId varchar,FullName varchar)")

        // Make sure the default group exists
        if (!databaseHelper!!.checkGroupExistOrNot("Indiasoft")) {
            databaseHelper!!.addGroup("Indiasoft")
        }

        // A null bundle means no extras at all; later blocks that use bundle!! then throw, and
        // their catch blocks only log.
        bundle = intent.extras

        // In edit mode the serialized ContactDetails is bound to the fields here, before the
        // country list and the other extras are processed.
        if (null != bundle) {
            strEdited = bundle!!.getString("IS_EDIT")
            contactDetails = bundle!!.getSerializable("EDIT_CARD_INFO") as ContactDetails?
            if (null != contactDetails)
                bindDataToUi(contactDetails!!)
        } else {
            isManualentry = true
        }

        // Loads the country list used by the flag picker and by the ongetFlag and ongetCountrycode
        // lookups in the binding methods below.
        getCountryCodeDetails()

        // The picker opens only when the list holds entries; a null or empty list leaves the tap
        // without effect.
        linear_flag!!.setOnClickListener(View.OnClickListener {
            if (countryArrayList != null) {
                if (countryArrayList!!.size > 0) {
                    countryDialog()
                }
            }
        })

        // All runtime permissions the screen and its flows use are requested together under
        // PERMISSION_ALL.
        val PERMISSIONS = arrayOf(android.Manifest.permission.READ_CONTACTS,
            android.Manifest.permission.WRITE_CONTACTS,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.GET_ACCOUNTS,
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.ACCESS_WIFI_STATE,
            android.Manifest.permission.WRITE_CALENDAR,
            android.Manifest.permission.CALL_PHONE,
            android.Manifest.permission.READ_CALENDAR)

        // hasPermissions reports true below API 23, so the request is made only on devices that
        // grant permissions at runtime.
        if (!hasPermissions(this, *PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL)
        }

        // The group entry panel starts hidden; getAllGroups decides later whether it must be
        // shown.
        layoutGroup!!.visibility = View.GONE

        // Create new database
        databaseHelper = DatabaseHelper(this)
        // Make sure the default group exists
        if (!databaseHelper!!.checkGroupExistOrNot("Indiasoft")) {
            databaseHelper!!.addGroup("Indiasoft")
        }


        // Applies the "Get" extras; a missing "Get" JSON leaves jsonString empty, Gson then yields
        // null, and the resulting exception in bindDataToView is caught below, leaving the fields
        // untouched.
        try {

            if (bundle!=null) {
                if (bundle!!.getString("Get")!= null) {
                    jsonString = bundle!!.getString("Get")
                }
                if (bundle!!.getString("CommingFrom") != null) {
                    commingFrom = bundle!!.getString("CommingFrom")
                }
                if (bundle!!.getString("Manually") != null) {
                    strManually=bundle!!.getString("Manually")
                }
                if (commingFrom == null) {
                    commingFrom = ""
                }
                if (strManually != null) {
                    // The "AddManualyy" mode fills the flag, country code and country name from
                    // saved preferences; because it runs before bindDataToView, that code is
                    // already in place for the flag lookup there.
                    if (strManually!!.contentEquals("AddManualyy"))
                    {
                        isManualentry = false
                        edtEmail.setHint("Email")
                        strFlag = MyUtils.getPref(this@AddContactActivity, getResources().getString(R.string.MY_CountryFlag), "")
                        val request = Glide.with(this). load(MyUtils.getPref(this@AddContactActivity, getResources().getString(R.string.MY_CountryFlag), ""))
                        request.into(flag!!)
                        edtCountryCode!!.text = MyUtils.getPref(this@AddContactActivity, getResources().getString(R.string.MY_CountryCode), "")
                        edtCountry.setText(MyUtils.getPref(this@AddContactActivity, getResources().getString(R.string.MY_CountryName), ""))
                    } else {
                        edtEmail.setHint("Email")
                        isManualentry = true
                    }
                } else {
                    edtEmail.setHint("Email")
                    isManualentry = true
                }
            }
            val gson = GsonBuilder().create()
            val cardInfoModel = gson.fromJson(jsonString, CardInfo::class.java)
            Log.e("DDD",Gson().toJson(cardInfoModel))
            bindDataToView(cardInfoModel)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The scanned card is read from "GetQRData"; on success it is kept in the cardInfoModel
        // field (not a local) so the scan API callbacks can update its status.
        try {
            jsonString = bundle!!.getString("GetQRData")
            if (commingFrom == null) {
                commingFrom = ""
            }
            val gson = GsonBuilder().create()
            cardInfoModel = gson.fromJson(jsonString, CardInformation::class.java)
            Log.e("GetQRData", Gson().toJson(cardInfoModel))
            bindQRDataToView(cardInfoModel)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // getAllGroups sets background tints through setBackgroundTintList, which exists only from
        // API 21, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getAllGroups(true)
        }

        try {
            // With "fromCRM" set, the "CRM Contacts" group is created if needed and selected,
            // overriding whatever getAllGroups picked earlier.
            val isFromCrm = bundle!!.getBoolean("fromCRM", false)
            if (isFromCrm) {

                // getAllGroups(false) runs before the label is set, because it may select the
                // default group; setting the label afterwards keeps "CRM Contacts" as the choice.
                if (!databaseHelper!!.checkGroupExistOrNot("CRM Contacts")) {
                    val result = databaseHelper!!.addGroup("CRM Contacts")
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        getAllGroups(false)
                    }

                    if (result != -1L) {
                        spinnerGroup.text = "CRM Contacts"
                        spinnerGroup.requestFocus()
                        strGroupName = "CRM Contacts"
                    }

                } else {
                    spinnerGroup.text = "CRM Contacts"
                    spinnerGroup.requestFocus()
                    strGroupName = "CRM Contacts"

                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // For an edit, two confirmations run before saveContact receives the camera photo path or
        // an empty string; for a new contact saveContact("") runs at once. A non-empty status
        // makes saveContact replace an existing device contact without asking.
        layoutSave!!.setOnClickListener(View.OnClickListener {
            try {

                if (strEdited == null) {
                    strEdited = ""
                }
                if (strEdited!!.isNotEmpty()) {
                    val alertDialog2: android.app.AlertDialog.Builder
                    alertDialog2 = android.app.AlertDialog.Builder(this@AddContactActivity)
                    alertDialog2.setMessage("Do you want to update this contact")
                    alertDialog2.setCancelable(true)

                    alertDialog2.setPositiveButton("Yes", DialogInterface.OnClickListener(fun(dialog: DialogInterface, which: Int) {
                        try {
                            val builder = AlertDialog.Builder(this)
                            // Add the buttons
                            builder.setPositiveButton("Yes") { dialog, id ->
                                saveContact(if (this@AddContactActivity::currentPhotoPath.isInitialized) currentPhotoPath else "")
                            }
                            builder.setNegativeButton("No") { dialog, id ->
                                // User cancelled the dialog
                                dialog.dismiss()
                            }
                            // Create the AlertDialog
                            val dialog: AlertDialog = builder.create()
                            dialog.show()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        } catch (e: OperationApplicationException) {
                            e.printStackTrace()
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                    }))

                    alertDialog2.setNegativeButton("No", DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() })
                    alertDialog2.create().show()
                } else {
                    saveContact("")
                }
            } catch (e: RemoteException) {
                e.printStackTrace()
            } catch (e: OperationApplicationException) {
                e.printStackTrace()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        })

        // Adds a typed group; empty input only shows a toast. The first group is added without a
        // duplicate check, later ones only after checkGroupExistOrNot returns false.
        btnGroupSave!!.setOnClickListener {
            if (txtAddGroup.text.toString().isNotEmpty()) {

                // Worked example: with no groups, typing "Work" gives a row id other than -1, so
                // label and strGroupName become "Work"; getAllGroups(false) then finds no default
                // group and leaves that choice.
                if (databaseHelper!!.groupCount == 0) {
                    val result: Long
                    result = databaseHelper!!.addGroup(txtAddGroup.text.toString().trim())

                    if (result != -1L) {

                        spinnerGroup.text = (txtAddGroup.text.toString().trim())
                        spinnerGroup.requestFocus()
                        strGroupName = txtAddGroup.text.toString()
                    }
                    getAllGroups(false)
                } else {
                    if (!databaseHelper!!.checkGroupExistOrNot(txtAddGroup.text.toString())) {

                        val result = databaseHelper!!.addGroup(txtAddGroup.text.toString().trim())


                        // The groups are refreshed before the label is set, because getAllGroups
                        // switches the selection to the default group whenever it exists; setting
                        // the label afterwards keeps the new group selected.
                        getAllGroups(false)


                        if (result != -1L) {
                            spinnerGroup.text = (txtAddGroup.text.toString().trim())
                            spinnerGroup.requestFocus()
                            strGroupName = txtAddGroup.text.toString()
                        }


                        layoutGroup!!.visibility = View.GONE
                        edtEmail.requestFocus()
                    } else {
                        Toast.makeText(this@AddContactActivity, "Group name already exist.", Toast.LENGTH_SHORT).show()
                    }
                }

            } else {
                Toast.makeText(this@AddContactActivity, "Enter group name", Toast.LENGTH_SHORT).show()
            }
        }
        // Opens the group search dialog with the current label preselected; the listener writes
        // the picked name to both the button and strGroupName.
        spinnerGroup.setOnClickListener { view ->
            val searchGroupFragment = SearchGroupFragment()
            val args = Bundle()
            args.putString("selected_grp", spinnerGroup.text.toString())
            searchGroupFragment.arguments = args
            searchGroupFragment.show(fragmentManager, searchGroupFragment.tag)
            searchGroupFragment.setListenerContry(object : SearchGroupFragment.ListenCountryModel {
                override fun getCountry(Name: String, pos: Int) {
                    spinnerGroup.text = Name
                    spinnerGroup.requestFocus()
                    strGroupName = spinnerGroup.text.toString()
                }
            })
        }
        // Toggles the add-group panel, swapping the plus and minus icons and clearing the typed
        // name each time.
        btnAddGroups!!.setOnClickListener { view ->
            txtAddGroup.setText("")
            if (!isAddGroupVisible) {
                isAddGroupVisible = true
                btnAddGroups!!.setBackgroundResource(R.drawable.minus_new_grup)
                btnAddGroups!!.backgroundTintList = resources.getColorStateList(R.color.gray_400)
                layoutGroup!!.visibility = View.VISIBLE
                spinnerGroup.requestFocus()
            } else {
                isAddGroupVisible = false
                btnAddGroups!!.setBackgroundResource(R.drawable.new_add_group)
                btnAddGroups!!.backgroundTintList = resources.getColorStateList(R.color.gray_400)
                layoutGroup!!.visibility = View.GONE
                spinnerGroup.requestFocus()
            }
        }

        // Only the camera permission is checked here; when it is missing the tap just requests it,
        // and the user must tap again to get the chooser.
        imgAccountProfile!!.setOnClickListener { v ->
            val PERMISSIONS = arrayOf(android.Manifest.permission.CAMERA)
            if (!hasPermissions(this@AddContactActivity, *PERMISSIONS)) {
                ActivityCompat.requestPermissions(this@AddContactActivity, PERMISSIONS, PERMISSION_ALL)
            } else {
                openImage()
            }
        }

        // Leaving by the back control still returns code 405, but without a "groupName" extra.
        back_relative!!.setOnClickListener { v ->
            val resultInt = Intent()
            this@AddContactActivity.setResult(405, resultInt)
            this@AddContactActivity.finish()
        }
    }

    /**
     * Shows a two-item chooser: index 0 starts captureImage, index 1 starts a content pick whose
     * result arrives under REQ_SOURCE_CHOOSER.
     */
    private fun openImage() {
        try {
            val items =
                arrayOf<CharSequence>("Camera", "Gallery")
            // Creating and Building the Dialog
            val builder =
                android.app.AlertDialog.Builder(window.context)
            builder.setTitle("Choose Option")
            builder.setItems(items, DialogInterface.OnClickListener { dialog, item ->
                when (item) {
                    0 -> {
                        captureImage()
                    }
                    1 -> {
                        val intent: Intent
                        intent = Intent(Intent.ACTION_GET_CONTENT)
                        startActivityForResult(intent, REQ_SOURCE_CHOOSER)
                    }
                }
            })
            val dialog = builder.create()
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Starts the camera only when some app can handle the capture intent, and returns silently
     * when the temp file cannot be created, so no result arrives in either case.
     */
    internal fun captureImage() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (takePictureIntent.resolveActivity(this.packageManager) != null) {
            // Create the File where the photo should go
            var photoFile: File? = null
            try {
                photoFile = createImageFile()
            } catch (ex: IOException) {
                // Error occurred while creating the File
                return
            }

            // fPhotoFile and fileUri must be set before the camera starts, because
            // onActivityResult reads both when the photo comes back.
            fPhotoFile = photoFile!!
            fileUri =
                FileProvider.getUriForFile(this as Context,
                    "com.norrolio.reachmePlus.vcard.provider",
                    photoFile
                )
            // The authority passed to getUriForFile must match a FileProvider declared in the
            // manifest; EXTRA_OUTPUT makes the camera write the full image to that URI instead of
            // returning a thumbnail.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri)
            startActivityForResult(takePictureIntent, REQ_TAKE_PICTURE)
        }
    }

    /**
     * Makes a uniquely named JPEG in the app's external Pictures directory: createTempFile inserts
     * random digits between the "JPEG_<yyyyMMdd_HHmmss>_" prefix and ".jpg". Sets currentPhotoPath
     * as a side effect.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp =
            SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())

        val imageFileName =
            "JPEG_" + timeStamp + "_"
        val storageDir =
            getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
        val image = File.createTempFile(
            imageFileName,  /* prefix */
            ".jpg",  /* suffix */
            storageDir /* directory */
        )

        currentPhotoPath = image.absolutePath
        return image
    }

    /**
     * Wraps the companion's getOutputMediaFile result as a file-scheme URI.
     */
    fun getOutputMediaFileUri(type: Int): Uri {
        return Uri.fromFile(getOutputMediaFile(type))
    }

    /**
     * Loads the chosen image into the profile view and records selectedImageUri for saving. Any
     * failure, including a cancelled pick with null data, lands in the catch at the end and is
     * only logged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            if (requestCode == REQ_TAKE_PICTURE) {
                // The ExifInterface(File) constructor exists only from API 29; the orientation is
                // applied by rotating the view, not the bitmap, and other EXIF values such as
                // flips leave the rotation as it was.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val ei = ExifInterface(fPhotoFile)
                    val orientation =
                        ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)
                    when (orientation) {
                        ExifInterface.ORIENTATION_NORMAL -> {
                            imgAccountProfile!!.setRotation(0f)
                        }
                        ExifInterface.ORIENTATION_ROTATE_90 -> {
                            imgAccountProfile!!.setRotation(90f)
                        }
                        ExifInterface.ORIENTATION_ROTATE_180 -> {
                            imgAccountProfile!!.setRotation(180f)
                        }
                        ExifInterface.ORIENTATION_ROTATE_270 -> {
                            imgAccountProfile!!.setRotation(270f)
                        }
                    }
                }
                // The full-size photo is decoded from fileUri, where the camera wrote it;
                // selectedImageUri becomes that same content URI.
                val bitmap =
                    MediaStore.Images.Media.getBitmap(this.contentResolver, fileUri)
                if (bitmap != null) {
                    imgAccountProfile!!.setImageBitmap(bitmap)
                    selectedImageUri = fileUri
                }
            } else if (requestCode == REQ_SOURCE_CHOOSER) {
                // data!! throws when the pick was cancelled, and the outer catch then leaves the
                // current image unchanged.
                val picUri = data!!.data
                mBitmap = MediaStore.Images.Media.getBitmap(this.contentResolver, picUri)

                imgAccountProfile!!.setImageBitmap(mBitmap)
                // The rotation is reset to 0 because an earlier camera photo may have left the
                // view rotated.
                imgAccountProfile!!.rotation = 0f

                val uri = data.data
                val uriString = uri.toString()
                val myFile = File(uriString)
                val path: String = myFile.absolutePath
                var displayName: String?
                if (uriString.startsWith("content://")) {
                    var cursor: Cursor? = null
                    try {
                        cursor = this.contentResolver.query(uri!!, null, null, null, null)
                        if (cursor != null && cursor.moveToFirst()) {
                            displayName =
                                cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                        }
                    } finally {
                        cursor!!.close()
                    }
                } else if (uriString.startsWith("file://")) {
                    displayName = myFile.name
                }
                // The picked image is stored as the file path FileUtils resolves from the content
                // URI, parsed back into a Uri.
                selectedImageUri = Uri.parse(
                    FileUtils.getPath(
                        this as Context,
                        data.data
                    )
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Refreshes the group controls from the database. An empty list forces the entry panel open,
     * shows the minus icon and hides layoutAddGroup, so a group must be created first. Otherwise
     * it closes the panel and may update the selection as the comment below describes.
     */
    private fun getAllGroups(isFirstTime: Boolean) {
        val listOfGroups: List<String?>? = databaseHelper!!.allGroups
        if (listOfGroups!!.size == 0) {
            layoutGroup!!.visibility = View.VISIBLE
            isAddGroupVisible = true
            btnAddGroups!!.setBackgroundResource(R.drawable.minus_new_grup)
            btnAddGroups!!.setBackgroundTintList(
                resources.getColorStateList(
                    R.color.gray_400
                )
            )
            layoutAddGroup!!.visibility = View.GONE
        } else {
            Log.e("Group_name", listOfGroups.toString())
            // The fixed group name is preferred on every call and sets both the label and
            // strGroupName. Without it, the first group is picked only when isFirstTime is set.
            val defaultGroupIndex = listOfGroups.indexOfFirst { it.equals("IndiaSoft", ignoreCase = true) }
            if (defaultGroupIndex != -1) {
                strGroupName = listOfGroups[defaultGroupIndex]
                spinnerGroup!!.text = listOfGroups[defaultGroupIndex]
            } else {
                if (isFirstTime) {
                    if (listOfGroups[0] != null) {
                        strGroupName = listOfGroups[0]
                        (spinnerGroup as Button?)!!.text = listOfGroups[0]
                    }
                }
            }
            layoutGroup!!.visibility = View.GONE
            isAddGroupVisible = false
            btnAddGroups!!.setBackgroundResource(R.drawable.new_add_group)
            btnAddGroups!!.setBackgroundTintList(
                resources.getColorStateList(
                    R.color.gray_400
                )
            )
            layoutAddGroup!!.visibility = View.VISIBLE
        }
    }

    /**
     * Reports the scan to the server and records the outcome only in cardInfoModel.status. A 200
     * reply gives "Approved", any other HTTP code "Rejected", and a network failure or setup
     * exception "Pending".
     */
    private fun CallingLoginAPI(Scanid: String) {
        try {
            // The sender's id, name and phone come from the "QRCODE_INFO" preferences; missing
            // values default to empty strings.
            val shp = getSharedPreferences("QRCODE_INFO", MODE_PRIVATE)
            val Id = shp.getString("userId", "")!!
            val Name = shp.getString("full_name", "")!!
            val ContactNo = shp.getString("phone", "")
            val mode = "SCAN"
            val android_id = Settings.Secure.getString(
                contentResolver,
                Settings.Secure.ANDROID_ID
            )

            val retrofit = ApiClient.newClient(this)
            val apiInterface = retrofit!!.create(ApiInterface::class.java)
            // The request carries mode "SCAN", the device's ANDROID_ID, type "android", sender
            // "<name> <phone>", the scanned card id and the user's own id.
            val request = ForceUpdateReq()
            request.setMode(mode)
            request.setDeviceid(android_id)
            request.setDevicetype("android")
            request.setSender("$Name $ContactNo")
            request.setScanid(Scanid)
            request.setId(Id)
            // enqueue runs the call off the main thread; Retrofit delivers onResponse and
            // onFailure on the main thread on Android, so the status writes do not race UI code.
            val commonResponseCall: Call<LoginRes?> = apiInterface.login(request)!!

            commonResponseCall.enqueue(object : Callback<LoginRes?> {
                override fun onResponse(call: Call<LoginRes?>, response: Response<LoginRes?>) {
                    if (response.code() == 200) {
                        val body = response.body()
                        cardInfoModel.status = "Approved"
                    } else {
                        cardInfoModel.status = "Rejected"
                    }
                }

                override fun onFailure(call: Call<LoginRes?>, t: Throwable) {
                    t.printStackTrace()
                    cardInfoModel.status = "Pending"
                }
            })
        } catch (e: Exception) {
            cardInfoModel.status = "Pending"
            e.printStackTrace()
        }
    }

    /**
     * Copies a scanned card into the form. Each non-empty value is written and its field disabled,
     * so scanned data cannot be edited. Empty street, designation, organisation and email are
     * cleared; city, zip, state and country keep their current text.
     */
    private fun bindQRDataToView(cardInfoModel: CardInformation) {

        // A non-empty card id is reported to the server first; the result does not affect the
        // fields set below.
        if (!cardInfoModel.getId().equals("")) {
            CallingLoginAPI(cardInfoModel.getId())
        }

        if (cardInfoModel.getAddresses() != null && !cardInfoModel.getAddresses().equals("")) {
            edtStreet!!.setText(cardInfoModel.getAddresses().trim { it <= ' ' })
            edtStreet!!.setEnabled(false)
        } else {
            edtStreet!!.setText("")
        }

        if (cardInfoModel.getDesignation() != null && !cardInfoModel.getDesignation().equals("")) {
            // Literal "null" text inside the designation is stripped before display.
            edtDesignationProfile!!.setText(cardInfoModel.getDesignation().replace("null", ""))
            edtDesignationProfile!!.setEnabled(false)
        } else {
            edtDesignationProfile!!.setText("")
        }
        if (cardInfoModel.getCity() != null && !cardInfoModel.getCity().equals("")) {
            edtCity!!.setText(cardInfoModel.getCity().trim { it <= ' ' })
            edtCity!!.setEnabled(false)
        }
        if (cardInfoModel.getZipCode() != null && !cardInfoModel.getZipCode().equals("")) {
            edtZip!!.setText(cardInfoModel.getZipCode().trim { it <= ' ' })
            edtZip!!.setEnabled(false)
        }
        if (cardInfoModel.getState() != null && !cardInfoModel.getState().equals("")) {
            edtState!!.setText(cardInfoModel.getState().trim { it <= ' ' })
            edtState!!.setEnabled(false)
        }
        if (cardInfoModel.getCountry() != null && !cardInfoModel.getCountry().equals("")) {
            edtCountry!!.setText(cardInfoModel.getCountry().trim { it <= ' ' })
            edtCountry!!.setEnabled(false)
        }

        if (cardInfoModel.getOrganisation() != null && !cardInfoModel.getOrganisation().equals("")) {
            edtOrganisation!!.setText(cardInfoModel.getOrganisation())
            edtOrganisation!!.setEnabled(false)
        } else {
            edtOrganisation!!.setText("")
        }

        if (cardInfoModel.getEmail() != null && !cardInfoModel.getEmail().equals("")) {
            edtEmail!!.setText(cardInfoModel.getEmail())
            edtEmail!!.setEnabled(false)
        } else {
            edtEmail!!.setText("")
        }

        // Worked example: "Ann  Lee Ray" splits to ["Ann", "", "Lee", "Ray"]; the loop removes one
        // empty entry per empty part found, leaving ["Ann", "Lee", "Ray"], so first name "Ann" and
        // last name "Lee", while "Ray" is dropped.
        if (cardInfoModel.getName() != null && !cardInfoModel.getName().equals("")) {
            var Name = cardInfoModel.getName()!!.split(" ".toRegex()).toTypedArray()
            // drop empty parts left by repeated spaces
            for (x in Name) {
                if (x.equals("", ignoreCase = true)) {
                    val list = Name.toMutableList()
                    list.remove("")
                    Name = list.toTypedArray()
                }
            }
            edtPersonname!!.setText(Name[0])
            edtPersonname!!.setEnabled(false)
            try {
                // A one-word name has no second entry; the index error is caught, and the last
                // name stays as it was and editable.
                edtLastname!!.setText(Name[1])
                edtLastname!!.setEnabled(false)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }


        // A null phone list becomes an empty string, which has no space, so the single-part branch
        // below sets an empty mobile number.
        val telephone = if (cardInfoModel.getPhones() != null) cardInfoModel.getPhones() else ""
        // Splits at the first space only, so "+91 98 765-43210" gives code "91" (the picker's form,
        // without "+") and mobile "9876543210".
        val countrycode = telephone.split(" ".toRegex(), 2).toTypedArray()
        if (countrycode.size > 1) {
            edtCountryCode!!.text = countrycode[0].replace("+", "")
            edtMobile!!.setText(countrycode[1].replace("[^0-9]".toRegex(), ""))
            edtMobile!!.setEnabled(false)
        } else {
            edtMobile!!.setText(telephone.trim { it <= ' ' }.replace("[^0-9]".toRegex(), ""))
            edtMobile!!.setEnabled(false)
        }

        // With a code present, ongetFlag also replaces the country field with the list's name;
        // with no code, the code is looked up from the country name instead. When the phone has no
        // space, the code field keeps whatever it already held, such as a preference value.
        if (edtCountryCode!!.text.toString() != null && edtCountryCode!!.text.toString().isNotEmpty()) {
            ongetFlag(edtCountryCode!!.text.toString())
        } else if (edtCountry!!.text.toString() != null) {
            ongetCountrycode(edtCountry!!.text.toString())
        }

    }

    /**
     * Copies a CardInfo into the form; only non-null values overwrite fields, and nothing is
     * disabled. Zip and designation are not mapped from this model.
     */
    private fun bindDataToView(cardInfoModel: CardInfo) {

        if (cardInfoModel.getFirstname() != null) {
            edtPersonname!!.setText(cardInfoModel.getFirstname())
        }

        if (cardInfoModel.getLastname() != null) {
            edtLastname!!.setText(cardInfoModel.getLastname())

        }


        if (cardInfoModel.getMobile_no() != null) {
            edtMobile!!.setText(cardInfoModel.getMobile_no())

        }

        if (cardInfoModel.getEmail_id() != null) {
            edtEmail!!.setText(cardInfoModel.getEmail_id())
        }
        if (cardInfoModel.getCompany_name() != null) {
            edtOrganisation!!.setText(cardInfoModel.getCompany_name())
        }

        if (cardInfoModel.getCountry_name() != null) {
            edtCountry!!.setText(cardInfoModel.getCountry_name())
        }

        if (cardInfoModel.getStreet() != null) {
            edtStreet!!.setText(cardInfoModel.getStreet())
        }
        if (cardInfoModel.getCity() != null) {
            edtCity!!.setText(cardInfoModel.getCity())
        }
        if (cardInfoModel.getState() != null) {
            edtState!!.setText(cardInfoModel.getState())
        }
        // The code here can only come from the preference prefill done earlier in onCreate,
        // because CardInfo carries no country code of its own.
        if (edtCountryCode!!.text.toString() != null && edtCountryCode!!.text.toString().isNotEmpty()) {
            ongetFlag(edtCountryCode!!.text.toString())
        }

    }

    /**
     * Reads the user's own stored vCard and checks first name, last name, designation and then the
     * entered mobile number, in that order; the first missing one shows a toast. The first stored
     * QR row must exist, since index 0 is read directly.
     */
    private fun saveShare(status: Int) {
        val myQrDetails = databaseHelper!!.myQrDetails[0]
        val vcard = Ezvcard.parse(myQrDetails.myQrDetails).first()

        var firstName = ""
        var lastName = ""
        var designation = ""

        // Only the first structured name and the first title of the vCard are used.
        if (vcard.structuredNames.size > 0) {
            firstName = vcard.structuredNames[0].given
            lastName = vcard.structuredNames[0].family
        }
        if (vcard.titles.size > 0) {
            val desgnation = vcard.titles[0].value
            if (desgnation != null) {
                designation = desgnation
            }
        }


        if (firstName.isNotEmpty()) {
            if (lastName.trim { it <= ' ' }.isNotEmpty()) {
                if (designation.isNotEmpty()) {
                    val sms = "Hi " + edtPersonname!!.text.toString().trim { it <= ' ' } + ", It was great to meet up. Let's stay connected here.\n" +
                            "\n" +
                            "- " + firstName + " " + lastName + " , " + designation + "\n" +
                            "\"Stay connected with ReachMePlus\""
                    if (edtMobile!!.text.toString().trim { it <= ' ' }.isNotEmpty()) {

                    } else {
                        Toast.makeText(this, "Mobile number is not found", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(this, "Please Update Your Profile Designation", Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(this, "Please UpdateYour  Profile Last Name", Toast.LENGTH_SHORT).show()
            }
        } else {
            Toast.makeText(this, "Please Update Your Profile First Name", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Searches every phone row in the device contacts for a number with the same digits and
     * returns "number||name" for the first match, or an empty string when there is no match or the
     * number is null. Worked example: "919876543210" matches a stored "+91 98765-43210", but not
     * "98765 43210", which lacks the country digits.
     */
    fun contactExists(context: Context?, number: String?): String {
        /// number is the phone number
        var contact: String = ""
        if (number != null) {
            val cr: ContentResolver = context!!.contentResolver

            var curr: Cursor? = cr.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null,
                null, null
            )

            // The scan is linear in the number of phone rows, and the cursor is closed on both the
            // match and the no-match exits.
            while (curr!!.moveToNext()) {
                var phoneNumber: String = curr!!.getString(curr!!.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                var name: String = curr!!.getString(curr!!.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME))

                Log.e("CName", name)
                Log.e("ConNo", phoneNumber)
                // Numbers match when their digits are equal, ignoring '+', spaces and dashes
                if (number.replace("[^0-9]".toRegex(), "") == phoneNumber.replace("[^0-9]".toRegex(), "")) {
                    contact = "$phoneNumber||$name"
                    curr!!.close()
                    return contact
                }
            }
            curr!!.close()
            return contact
        }
        return ""
    }

    /**
     * Validates the form and saves the entered contact. A contact whose number is new is added
     * after one confirmation. When the number already exists, a non-empty status replaces it
     * directly and an empty status asks first. The app database is then inserted or updated, and
     * control returns to the caller or goes to the CRM prompt.
     */
    @Throws(RemoteException::class, OperationApplicationException::class, IOException::class)
    private fun saveContact(status: String) {
        // Runs first so strFirstName, strLastName, strFullName and strMobileNo hold the user's own
        // card values that the CRM sender uses later.
        getUserQRCodeInfo()
        if (isValid()) {

            val addContactsUri: Uri = ContactsContract.Data.CONTENT_URI
            // insertContactPhoneNumber creates its own raw contact, so no empty contact is added here.
            val rowContactId = 0L
            /* Add contact name. */
            val displayName = edtPersonname.text.toString().trim() + " " + edtLastname.text.toString().trim()
            val prefix = edtCountryCode!!.text.toString().trim() // prefix
            val phone = "[^0-9]".toRegex().replace(edtMobile.text.toString().trim(), "")
            val mobileNo = prefix+phone //mobile number

            // Worked example: code "91" and typed "98765 43210" give mobileNo "919876543210";
            // insertContactPhoneNumber later stores it as "+919876543210".
            val exist = contactExists(this@AddContactActivity, mobileNo)
            if (exist.isEmpty()) {
                val builder = android.app.AlertDialog.Builder(this)
                builder.setTitle("Confirmation Message")
                builder.setMessage("Do you want to add " + edtPersonname.text.toString() + " " + edtLastname.text?.toString() + " to your contact list?")
                builder.setCancelable(false)
                // The OK handler writes the device contact first, then the app database row, then
                // the note, so InsertNoteAsync can find the contact id for the new number.
                builder.setPositiveButton("OK") { dialogInterface, _ ->
                    dialogInterface.dismiss()

                    /* Add phone number. */
                    try {
                        insertContactPhoneNumber(addContactsUri, rowContactId, mobileNo, "Home", strGroupName, displayName)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    Toast.makeText(this@AddContactActivity, "New contact has been added", Toast.LENGTH_LONG).show()
                    insertContactToDb() //save contact to db
                    onNoteSave()
                    MyUtils.hideSoftKeyboard(this@AddContactActivity)
                    // strFullName is the user's own name from getUserQRCodeInfo, not the entered
                    // one; it is split so strFirstName and strLastName are set even when the vCard
                    // held no separate parts.
                    if (strFullName != null) {
                        var name = strFullName!!.split(" ".toRegex()).toTypedArray()
                        // Drop empty parts left by repeated spaces
                        for (j in name.indices) {
                            if (j < name.size && name[j].equals("", ignoreCase = true)) {
                                val li = ArrayList(listOf(*name))
                                li.remove("")
                                name = li.toTypedArray()
                            }
                        }
                        strFirstName = name[0]
                        try {
                            strLastName = name[1]
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    when {
                        // A "Scanner" source with the logged-in preference set to "true" leads to
                        // the CRM prompt; a "Scanner" source while logged out returns the group
                        // and finishes; any other source does the same through changeFragment.
                        commingFrom.equals("Scanner", ignoreCase = true) -> {
                            if (MyUtils.getPref(
                                    this@AddContactActivity,
                                    this@AddContactActivity.resources.getString(R.string.sharedpreference_isLoggedIn),
                                    "false"
                                ).equals("true", ignoreCase = true)
                            ) {
                                //hit api
                                pushContactToCRM()
                            } else {
                                    val returnIntent = Intent()
                                    returnIntent.putExtra("groupName",strGroupName)
                                    setResult(405, returnIntent)
                                    finish()
                            }
                        }

                        else -> {
                            changeFragment()
                        }
                    }
                    // saveShare runs after the routing above; finish only schedules the close, so
                    // these checks still execute.
                    if (status == "1") {
                        saveShare(1)
                    } else if (status == "2") {
                        saveShare(2)
                    }
                }
                builder.setNegativeButton("Cancel") { dialogInterface, _ -> dialogInterface.dismiss() }.create().show()
            } else {
                val mBuilder = android.app.AlertDialog.Builder(this@AddContactActivity)
                // The device match is "number||name", so index 0 is the stored number and index 1
                // the stored display name used in the dialog text and in the replace below.
                val seperator = exist.split("||").toTypedArray()
                val MobileNo = seperator[0]
                val FullName = seperator[1]

                // With a non-empty status the old device contact is deleted and re-added without
                // asking. The lookup uses "+" plus the digits, and the re-added contact keeps the
                // device's existing display name rather than the entered one.
                if (status.isNotEmpty()) {
                    val contactId = contactIdByPhoneNumber(this@AddContactActivity, "+$mobileNo")
                    // delete contact
                    deleteContact(this@AddContactActivity, contactId)
                    // adding new conact
                    insertContactPhoneNumber(
                            addContactsUri,
                            rowContactId,
                            mobileNo,
                            "Home",
                            strGroupName,
                            FullName
                    )
                    if (status.isEmpty()) {
                        Toast.makeText(
                                this@AddContactActivity,
                                "Contact Updated Successfully",
                                Toast.LENGTH_LONG
                        ).show()
                    }
                    // The inner match runs only when mobileNo contains "+", and then compares each
                    // stored number with mobileNo minus "+". For a mobileNo without "+", such as
                    // "919876543210", exist stays false and insertContactToDb runs.
                    val getContactList = databaseHelper!!.allContacts!!
                    var exist = false
                    if (getContactList.size > 0) {
                        for (i in getContactList.indices) {
                            if (mobileNo.lowercase(Locale.getDefault())
                                    .contains("+".lowercase(Locale.getDefault()))) {
                                if (getContactList[i].mobileNo == mobileNo.replace("+", "")) {
                                    exist = true
                                    break
                                }
                            }
                        }
                        if (!exist) {

                            insertContactToDb() //save contact to db
                            if (status.isNotEmpty()) {
                                if (status == "1") {
                                    saveShare(1)
                                } else if (status == "2") {
                                    saveShare(2)
                                }
                            }
                        } else {
                            // A match found here only updates the stored name for that number
                            // instead of inserting a second row.
                            databaseHelper!!.updateContact(displayName, mobileNo)
                            if (status.isNotEmpty()) {
                                if (status == "1") {
                                    saveShare(1)
                                } else if (status == "2") {
                                    saveShare(2)
                                }
                            }
                        }

                    } else {

                        insertContactToDb() //save contact to db
                        if (status.isNotEmpty()) {
                            if (status == "1") {
                                saveShare(1)
                            } else if (status == "2") {
                                saveShare(2)
                            }
                        }
                    }
                } else {
                    // alert asking for confirmation
                    mBuilder.setTitle("ReachMePlus")
                    // The confirmation names the device's existing entry; "Replace" deletes it and
                    // inserts the entered name under the same number.
                    mBuilder.setMessage("$FullName $MobileNo is already a contact. Do you wish to update ?")
                    mBuilder.setPositiveButton("Replace") { dialogInterface, _ ->
                        dialogInterface.dismiss()
                        // This lookup passes the digits without the leading "+", unlike the direct
                        // replace path above.
                        val contactId =
                            contactIdByPhoneNumber(this@AddContactActivity, mobileNo)
                        // delete contact
                        deleteContact(this@AddContactActivity, contactId)
                        try {
                            // save contact
                            insertContactPhoneNumber(
                                    addContactsUri,
                                    rowContactId,
                                    mobileNo,
                                    "Home",
                                    strGroupName,
                                    displayName
                            )
                        } catch (e: RemoteException) {
                            e.printStackTrace()
                        } catch (e: OperationApplicationException) {
                            e.printStackTrace()
                        }
                        // An empty status shows the toast and routes: a logged-in "Scanner" source
                        // gets the CRM prompt, and everything else returns to the caller. The
                        // database work below still runs, because neither call stops this handler.
                        if (status.isEmpty()) {
                            Toast.makeText(
                                    this@AddContactActivity,
                                    "Contact Update Successfully",
                                    Toast.LENGTH_LONG
                            ).show()
                            MyUtils.hideSoftKeyboard(this@AddContactActivity)
                            getUserQRCodeInfo()
                            if (commingFrom.equals("Scanner", ignoreCase = true)) {
                                if (MyUtils.getPref(
                                        this@AddContactActivity,
                                        this@AddContactActivity.resources.getString(R.string.sharedpreference_isLoggedIn),
                                        "false"
                                    ).equals("true", ignoreCase = true)
                                ) {
                                    //hit api
                                    pushContactToCRM()
                                } else {
                                    changeFragment()
                                }
                            } else {
                                changeFragment()
                            }
                        }
                        val getContactList = databaseHelper!!.allContacts!!
                        var exist = false
                        if (getContactList.size > 0) {
                            for (i in getContactList.indices) {
                                if (mobileNo.lowercase(Locale.getDefault())
                                        .contains("+".lowercase(Locale.getDefault()))) {
                                    if (getContactList[i].mobileNo == mobileNo.replace("+", "")) {
                                        exist = true
                                        break
                                    }
                                }
                            }
                            if (!exist) {
                                insertContactToDb() //save contact to db
                                if (status.isNotEmpty()) {
                                    if (status == "1") {
                                        saveShare(1)
                                    } else if (status == "2") {
                                        saveShare(2)
                                    }
                                }
                            } else {
                                databaseHelper!!.updateContact(displayName, mobileNo)
                                if (status.isNotEmpty()) {
                                    if (status == "1") {
                                        saveShare(1)
                                    } else if (status == "2") {
                                        saveShare(2)
                                    }
                                }
                            }

                        } else {
                            insertContactToDb() //save contact to db
                            if (status.isNotEmpty()) {
                                if (status == "1") {
                                    saveShare(1)
                                } else if (status == "2") {
                                    saveShare(2)
                                }
                            }
                        }
                    }
                    // The positive and negative handlers belong to this builder; the dialog is
                    // built and shown here, after both are attached.
                    mBuilder.setNegativeButton("Cancel") { dialogInterface, _ -> dialogInterface.dismiss() }.create()
                            .show()
                }
            }
        }
    }

    /**
     * Asks before pushing the saved contact to the CRM. OK maps pushToCRMDetails into a
     * CRMRequest.Contact and hands it to connectWithCRM; Cancel returns to the caller through
     * changeFragment. The OK handler runs after the surrounding save handler has finished, so
     * pushToCRMDetails reflects any insertContactToDb done there.
     */
    private fun pushContactToCRM() {
        val alertDialog = android.app.AlertDialog.Builder(this)
        alertDialog.setTitle("ReachMePlus")
        alertDialog.setMessage("Do you want to push this contact on CRM??")
        alertDialog.setCancelable(false)
        alertDialog.setPositiveButton("OK") { dialog, which ->
            dialog.dismiss()
            try {
                if (pushToCRMDetails!=null) {
                    val contact = CRMRequest.Contact()
                    // Display Name
                    if (pushToCRMDetails!!.name != null) {
                        val delims = "\\s+"
                        // Worked example: "Ann Marie Lee" gives fname "Ann" and lname "Lee", and
                        // the middle token is dropped; a one-word name sets only fname because
                        // index 0 takes the first branch.
                        val tokens = pushToCRMDetails!!.name!!.split(delims.toRegex()).toTypedArray()
                        for (k in tokens.indices) {
                            if (k == 0) {
                                contact.fname = tokens[k]
                            } else if (k == tokens.size - 1) {
                                contact.lname = tokens[tokens.size - 1]

                            }
                        }
                    }
                    // Mobile NUmber
                    if (pushToCRMDetails!!.country_code != null && pushToCRMDetails!!.country_code!!.length != 0) {
                        // With a country code the mobile is sent as "<code> <number>", for example
                        // "91 9876543210"; otherwise only the number is sent.
                        contact.mobile = pushToCRMDetails!!.country_code.toString() + " " + pushToCRMDetails!!.mobileNo
                    } else {
                        contact.mobile = pushToCRMDetails!!.mobileNo
                    }

                    // Email
                    contact.email = pushToCRMDetails!!.email

                    // Work Title
                    contact.designation = pushToCRMDetails!!.designation

                    // Organisation
                    contact.organization = pushToCRMDetails!!.organisation

                    // Street
                    contact.street = pushToCRMDetails!!.street

                    // City
                    contact.city = pushToCRMDetails!!.city

                    // State
                    contact.state = pushToCRMDetails!!.state

                    // Postal Code
                    contact.pinCode = pushToCRMDetails!!.pincode

                    // Country
                    contact.country = pushToCRMDetails!!.country

                    // Group Name
                    contact.groupname = pushToCRMDetails!!.columnGroupName

                    // Created date
                    contact.date = Utils.getCreatedDate()

                    // Work Website
                    contact.workwesite = pushToCRMDetails!!.webAddress

                    // Personal Website
                    contact.personalwesite = pushToCRMDetails!!.personalWebsite

                    // Additional Email
                    contact.email1 = pushToCRMDetails!!.email2

                    // Additional Email
                    contact.email2 = pushToCRMDetails!!.email3
                    // Country Code
                    contact.countryCode = pushToCRMDetails!!.country_code
                    // Country Flag
                    contact.country_flag = pushToCRMDetails!!.country_flag

                    // ************* CRM Connectivity *****************
                    connectWithCRM(
                        MyUtils.getPref(
                            this@AddContactActivity,
                            this@AddContactActivity.resources.getString(R.string.sharedpreference_account_id),
                            ""
                        ),
                        MyUtils.getPref(
                            this@AddContactActivity,
                            this@AddContactActivity.resources.getString(R.string.sharedpreference_secrete),
                            ""
                        ), contact
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }.setNegativeButton("Cancel") { dialog, which ->
            dialog.dismiss()
            changeFragment()
        }.create().show()

    }


    /**
     * Sends one contact to the CRM endpoint in "PUSH" mode, with the search fields left empty and
     * the account id and secret read from preferences. The response is handled by
     * AddContactConnectWithCrmCallback, which receives the loader and this activity.
     */
    private fun connectWithCRM(accId: String, Securekey: String, contact: CRMRequest.Contact) {
        try {
            val android_id = Settings.Secure.getString(
                this.contentResolver,
                Settings.Secure.ANDROID_ID
            )
            val apiInterface =
                ApiClient.newClient(this)!!.create(ApiInterface::class.java) as ApiInterface
            val contactFeshRequest = CRMRequest()
            contactFeshRequest.accountid = accId
            contactFeshRequest.secrete = Securekey
            contactFeshRequest.mode = "PUSH"
            contactFeshRequest.search_firstname = ""
            contactFeshRequest.search_lastname = ""
            contactFeshRequest.search_organisation = ""
            contactFeshRequest.contact = contact
            contactFeshRequest.deviceid = android_id
            contactFeshRequest.devicetype = "android"

            // The sender and mobile are set only when first name, last name and mobile number are
            // all non-empty; a null value throws at !! and the outer catch logs it before any
            // request is sent.
            if (strFirstName!!.contentEquals("") || strLastName!!.contentEquals("")) {
                // Sender is left unset
            } else if (strMobileNo!!.contentEquals("")) {
                // Sender is left unset
            } else {
                contactFeshRequest.mobile = strMobileNo
                // Worked example: "Ann", "Lee" and "919876543210" give the sender "{Ann Lee}
                // {919876543210}".
                contactFeshRequest.sender = "{" + strFirstName + " " + strLastName + "} " + "{" + strMobileNo + "}"
            }

            // A non-cancelable loader stays up until the callback dismisses it.
            val loader = ProgressDialog(this)
            loader.setCancelable(false)
            loader.setMessage("Please Wait...")
            loader.setCancelable(false)
            loader.show()

            val Last_FetchDataDate = MyUtils.getPref(
                this@AddContactActivity,
               this@AddContactActivity. resources.getString(R.string.sharedpreference_EnterPriseAPI),
                ""
            )
            // The stored enterprise preference is passed as the second argument next to the
            // request body.
            val commonResponseCall = apiInterface.crmConnectFectchAndAddContact(
                contactFeshRequest,
                Last_FetchDataDate
            )
            commonResponseCall!!.enqueue(AddContactConnectWithCrmCallback(loader, this))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns the selected group under "groupName" with result code 405 and closes the screen; the
     * code after a call to it still runs, because finish only schedules the close.
     */
    fun changeFragment() {
        val intent=Intent()
        intent.putExtra("groupName",strGroupName)
        setResult(405, intent)
        finish()
    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, showing a toast for it.
     * Mobile length is counted on the trimmed text, so "98765" passes and "9876" fails.
     */
    fun isValid(): Boolean {
        if (edtMobile!!.text.toString().trim { it <= ' ' }.isEmpty()) {
            Toast.makeText(this, "Enter Mobile No", Toast.LENGTH_SHORT).show()
            return false
        }
        if (edtMobile!!.text.toString().trim { it <= ' ' }.length < 5) {
            Toast.makeText(this, "Please enter valid MobileNo", Toast.LENGTH_SHORT).show()
            return false
        }
        if (edtPersonname!!.text.toString().trim { it <= ' ' }.isEmpty()) {
            Toast.makeText(this, "Enter First Name", Toast.LENGTH_SHORT).show()
            return false
        }
        if (edtLastname!!.text.toString().trim { it <= ' ' }.isEmpty()) {
            Toast.makeText(this, "Enter Last Name", Toast.LENGTH_SHORT).show()
            return false
        }
        if (edtCountryCode!!.text.toString().trim { it <= ' ' }.isEmpty()) {
            Toast.makeText(this, "Please enter valid Country code", Toast.LENGTH_SHORT).show()
            return false
        }
        if (strGroupName.isNullOrEmpty()) {
            Toast.makeText(
                this,
                "Please select or add a new group. It will help you group your contacts.",
                Toast.LENGTH_SHORT
            ).show()
            return false
        }
        // In manual-entry mode the email is required and must pass MyUtils.isValidEmailID.
        if(isManualentry){
            if(edtEmail!!.text.toString().isNullOrEmpty()){
                Toast.makeText(this, "Enter email.", Toast.LENGTH_SHORT).show()
                return false
            }
            else if(!MyUtils.isValidEmailID(edtEmail!!.text.toString())){
                Utils.showToast(this,"enter valid email")
                return false
            }

        } else if (edtEmail!!.text.toString() != null && !edtEmail!!.text.toString()
                .isEmpty() && !MyUtils.isValidEmailID(edtEmail!!.text.toString())
        ) {
            // Outside manual entry an empty email passes; a present but malformed one marks the
            // field with an error instead of a toast.
            edtEmail!!.requestFocus()
            edtEmail!!.setError("Please enter a valid email")
            return false
        }
        return true
    }

    /**
     * Saves the form over the loaded contactDetails row, reusing its id, and on success moves
     * notes and reminders to the new number before returning the group to the caller. It reads
     * this.contactDetails!!, so it needs edit mode.
     */
    fun UpdateContactToDb() {
        if (isValid()) {
            // Trims every character up to and including the space, not only Unicode whitespace
            val fullName = StringBuilder(edtPersonname.text.toString().trim { it <= ' ' })
                .append(" ").append(edtLastname.text.toString().trim { it <= ' ' }).toString()

            val contactDetails = ContactDetails()
            contactDetails.id = this.contactDetails!!.id
            // Only digits are stored as the mobile number; the country code is kept separately in
            // country_code.
            contactDetails.mobileNo =
                edtMobile.text.toString().trim { it <= ' ' }.replace("[^0-9]".toRegex(), "")
            contactDetails.email = edtEmail.text.toString().trim { it <= ' ' }
            contactDetails.designation = edtDesignationProfile.text.toString()
            contactDetails.city = edtCity.text.toString()
            contactDetails.state = edtState.text.toString()
            contactDetails.country = edtCountry.text.toString()
            contactDetails.pincode = edtZip.text.toString()
            contactDetails.street = edtStreet.text.toString()
            contactDetails.organisation = edtOrganisation.text.toString()
            contactDetails.name = fullName
            contactDetails.columnGroupName = strGroupName
            contactDetails.note = edtAddNote.text.toString()
            contactDetails.note = edtAddNote.text.toString()
            contactDetails.country_flag = strFlag
            contactDetails.country_code = edtCountryCode!!.text.toString()
            if (selectedImageUri != null) {
                contactDetails.profileImagePath = selectedImageUri.toString()
            } else {
                contactDetails.profileImagePath = ""
            }
            // Kept so a later CRM push sends exactly what was written here.
            pushToCRMDetails=contactDetails


            if (databaseHelper!!.updateContact(contactDetails, strGroupName)) {
                try {
                    // Re-keys reminders and notes from the old digits to the new ones, so they
                    // stay attached after the number changes; with an unchanged number both
                    // updates leave the rows as they were.
                    mydb!!.query("update  tblReminder set vchMobileNo='" + edtMobile.text.toString()
                        .replace("[^0-9]".toRegex(), "") + "'  where vchMobileNo='" +
                            this.contactDetails!!.mobileNo!!.replace("[^0-9]".toRegex(), "") + "'")
                    mydb!!.query("update  tblNotes set vchMobileNo='" + edtMobile.text.toString()
                        .replace("[^0-9]".toRegex(), "") + "'  where vchMobileNo='" +
                            this.contactDetails!!.mobileNo!!.replace("[^0-9]".toRegex(), "") + "'")

                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
                Toast.makeText(
                    this@AddContactActivity,
                    "Contact updated Successfully",
                    Toast.LENGTH_SHORT
                ).show()
                val resultInt = Intent()
                resultInt.putExtra("groupName", strGroupName)
                setResult(405, resultInt)
                finish()
            } else {
                Toast.makeText(this@AddContactActivity, "Some error occured", Toast.LENGTH_SHORT)
                    .show()
            }
        }

    }


    /**
     * Builds a ContactDetails from the form, stores it in pushToCRMDetails and inserts it under
     * strGroupName. The mobile number keeps digits only, without the country code, which is the
     * form InsertNoteAsync later looks up.
     */
    fun insertContactToDb() {
        val fullName = StringBuilder(edtPersonname.text.toString().trim { it <= ' ' })
            .append(" ").append(edtLastname.text.toString().trim { it <= ' ' }).toString()


        val contactDetails = ContactDetails()
         contactDetails.mobileNo =
            edtMobile.text.toString().trim { it <= ' ' }.replace("[^0-9]".toRegex(), "")
        contactDetails.email = edtEmail.text.toString().trim { it <= ' ' }
        contactDetails.designation = edtDesignationProfile.text.toString()
        contactDetails.city = edtCity.text.toString()
        contactDetails.state = edtState.text.toString()
        contactDetails.country = edtCountry.text.toString()
        contactDetails.pincode = edtZip.text.toString()
        contactDetails.street = edtStreet.text.toString()
        contactDetails.organisation = edtOrganisation.text.toString()
        contactDetails.name = fullName
        contactDetails.columnGroupName = strGroupName
        contactDetails.note = edtAddNote.text.toString()
        contactDetails.country_flag = strFlag
        contactDetails.country_code = edtCountryCode!!.text.toString()
        if (selectedImageUri != null) {
            contactDetails.profileImagePath = selectedImageUri.toString()
        } else {
            contactDetails.profileImagePath = ""
        }
        pushToCRMDetails = contactDetails
        databaseHelper!!.insertContact(contactDetails, strGroupName)
        // In the add flow this.contactDetails is null, so the !! throws and the catch skips both
        // updates; re-keying happens only when an edited contact was loaded.
        try {
            mydb!!.query("update  tblReminder set vchMobileNo='" + edtMobile.text.toString()
                .replace("[^0-9]".toRegex(), "") + "'  where vchMobileNo='" +
                    this.contactDetails!!.mobileNo!!.replace("[^0-9]".toRegex(), "") + "'")
            mydb!!.query("update  tblNotes set vchMobileNo='" + edtMobile.text.toString()
                .replace("[^0-9]".toRegex(), "") + "'  where vchMobileNo='" +
                    this.contactDetails!!.mobileNo!!.replace("[^0-9]".toRegex(), "") + "'")

        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Deletes the device contact whose _id matches, going through its lookup key; a failure on one
     * row is printed and the loop goes on.
     */
    fun deleteContact(context: Context?, localContactId: String?) {
        val cr = context!!.contentResolver
        val rawWhere = "_id = ? "
        val whereArgs = arrayOf(localContactId)
        var cur: Cursor? = cr.query(ContactsContract.Contacts.CONTENT_URI, null, rawWhere, whereArgs, null)
        if (cur != null && cur.count > 0) {
            while (cur.moveToNext()) {
                try {
                    // Deleting through the lookup URI removes the aggregate contact together with
                    // its raw contacts.
                    val lookupKey = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY))
                    val uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey)
                    cr.delete(uri, null, null)
                } catch (e: java.lang.Exception) {
                    println(e.stackTrace)
                }
            }
        }
        cur?.close()
    }

    /**
     * Inserts a structured-name row holding the whole display name as the given name into an
     * existing raw contact id.
     */
    private fun insertContactDisplayName(addContactsUri: Uri, rawContactId: Long, displayName: String?) {
        val contentValues = ContentValues()
        contentValues.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
        contentValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
        contentValues.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, displayName)
        contentResolver.insert(addContactsUri, contentValues)
    }

    /**
     * Forwards to the companion batch insert, adding the current note, email, organisation and
     * designation fields.
     */
    @Throws(RemoteException::class, OperationApplicationException::class)
    private fun insertContactPhoneNumber(addContactsUri: Uri?, rawContactId: Long, mobile: String?, phoneTypeStr: String?, groupName: String?, name: String?) {
        insertContactPhoneNumber(this, addContactsUri, rawContactId, mobile, phoneTypeStr, groupName, name, edtAddNote.text.toString(), edtEmail.text.toString(), edtOrganisation.text.toString(), edtDesignationProfile.text.toString())
    }

    /**
     * Fills the form from a saved ContactDetails. Any exception stops binding at that point and is
     * only logged, so fields after the failing line keep their previous values.
     */
    private fun bindDataToUi(cd: ContactDetails) {
        try {
            // Worked example: "Ann  Lee" splits to ["Ann", "", "Lee"] and the filter leaves
            // ["Ann", "Lee"].
            var name: Array<String> = cd.name!!.split(" ".toRegex()).toTypedArray()
            try {
                // Drop empty parts left by repeated spaces
                name = name.filter { !it.equals("", ignoreCase = true) }.toTypedArray()
                strFirstName = name[0]
                strLastName = name[1]
            } catch (e: java.lang.Exception) {
            }

            // With a stored country code the mobile number is shown as digits only.
            if (cd.country_code != null) {
                edtCountryCode!!.setText(cd.country_code)
                edtMobile.setText(cd.mobileNo!!.replace("[^0-9]".toRegex(), ""))
            } else {
                // Without a stored code, the stored mobile is split at the first space, so "91
                // 98765 43210" gives code "91" and mobile "9876543210"; a number with no space
                // goes wholly into the mobile field.
                val swissNumberStr: String? = cd.mobileNo
                val foo: String = swissNumberStr!!
                val parts = foo.split(" ".toRegex(), 2).toTypedArray()
                if(parts.size > 1){
                    edtCountryCode!!.setText(parts[0])
                    edtMobile.setText(parts[1].replace("[^0-9]".toRegex(), ""))
                }else{
                    edtMobile.setText(foo.trim().replace("[^0-9]".toRegex(), ""))
                }
            }
            // A stored flag URL wins; otherwise the flag is looked up from the code now in the
            // field.
            if (cd.country_flag != null) {
                Glide.with(this).load(cd.country_flag).into(flag!!)
                strFlag = cd.country_flag!!
            } else if (edtCountryCode!!.text.toString() != null && edtCountryCode!!.text.toString().isNotEmpty()) {
                ongetFlag(edtCountryCode!!.text.toString())
            }

            edtPersonname.setText(name[0])
            edtLastname.setText(name[1])
            edtEmail.setText(cd.email)
            edtDesignationProfile.setText(cd.designation)
            edtCity.setText(cd.city)
            edtState.setText(cd.state)
            edtCountry.setText(cd.country)
            edtZip.setText(cd.pincode)
            edtStreet.setText(cd.street)
            edtEmail.setText(cd.email)
            edtOrganisation.setText(cd.organisation)
            spinnerGroup.setText(cd.columnGroupName)
            edtOrganisation.setText(cd.organisation)
            edtAddNote.setText(cd.note)
            // The loaded group becomes the selection, so saving without touching the picker keeps
            // it.
            strGroupName = cd.columnGroupName
            // The stored path is shown and kept in selectedImageUri, so saving again preserves the
            // same image path.
            if (cd.profileImagePath != null) {
                val imageUri = Uri.parse(cd.profileImagePath)
                if (imageUri != null && imageUri != Uri.EMPTY) {
                    imgAccountProfile.setImageURI(imageUri)
                    selectedImageUri = imageUri
                } else {
                    imgAccountProfile.setImageResource(R.drawable.user_profile)
                }
            } else {
                imgAccountProfile.setImageResource(R.drawable.user_profile)
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Loads the user's own vCard, the first row of myQrDetails, into the strX fields used by the
     * CRM push. Each field is only overwritten when the vCard holds a non-null value, so earlier
     * values survive missing properties. Nothing happens when no card is stored.
     */
    fun getUserQRCodeInfo() {
        val sharedPreferences = getSharedPreferences("QRCODE_INFO", MODE_PRIVATE)
        val photo = sharedPreferences.getString("photoUri", "")!!
        val vcardValuesList = databaseHelper!!.myQrDetails
        if (vcardValuesList.size > 0) {
            val vcardValues: VCard = Ezvcard.parse(vcardValuesList[0].myQrDetails).first()
            // The stored number is reduced to digits before it is used in the CRM sender.
            strMobileNo = vcardValuesList[0].myQrMobileNo!!.substring(0)
            strMobileNo = strMobileNo!!.replace("[^0-9]".toRegex(), "")

            if (vcardValues.structuredNames.size > 0) {
                strFullName = vcardValues.structuredNames[0].given + " " + vcardValues.structuredNames[0].family
                strFirstName = vcardValues.structuredNames[0].given
                strLastName = vcardValues.structuredNames[0].family
            }
            if (vcardValues.emails.size > 0) {
                val valuEmail1 = vcardValues.emails[0].value
                if (valuEmail1 != null) {
                    strEmail = valuEmail1
                }
            }
            if (vcardValues.emails.size > 1) {
                val valuEmail2 = vcardValues.emails[1].value
                if (valuEmail2 != null) {
                    strEmail2 = valuEmail2
                }
            }
            if (vcardValues.emails.size > 2) {
                val valuEmail3 = vcardValues.emails[2].value
                if (valuEmail3 != null) {
                    strEmail3 = valuEmail3
                }
            }
            if (vcardValues.addresses.size > 0) {
                val street = vcardValues.addresses[0].streetAddressFull
                val city = vcardValues.addresses[0].locality
                val state = vcardValues.addresses[0].region
                val zipcode = vcardValues.addresses[0].postalCode
                val country = vcardValues.addresses[0].country
                if (street != null) {
                    strStreet = street
                }
                if (city != null) {
                    strCity = city
                }
                if (state != null) {
                    strState = state
                }
                if (zipcode != null) {
                    strZipCode = zipcode
                }
                if (country != null) {
                    strCountry = country
                }
            }
            if (vcardValues.addresses.size > 1) {
                val street = vcardValues.addresses[1].streetAddressFull
                val city = vcardValues.addresses[1].locality
                val state = vcardValues.addresses[1].region
                val zipcode = vcardValues.addresses[1].postalCode
                val country = vcardValues.addresses[1].country
            }
            if (vcardValues.organizations.size > 0) {
                var organisation: String? = null
                if (vcardValues.organizations[0].values.size > 0) {
                    organisation = vcardValues.organizations[0].values[0] as String
                }
                if (organisation != null) {
                    strOrganisation = organisation
                }
            }
            if (vcardValues.titles.size > 0) {
                val desgnation = vcardValues.titles[0].value
                if (desgnation != null) {
                    strDesignation = desgnation
                }
            }
            if (vcardValues.telephoneNumbers.size > 2) {
                val landLine = vcardValues.telephoneNumbers[2].text
            }
            if (vcardValues.urls.size > 0) {
                val webSite1 = vcardValues.urls[0].value
            }
            if (vcardValues.urls.size > 1) {
                val webSite2 = vcardValues.urls[1].value
            }
        }
    }


    /**
     * Sends the stored IP to the country-code service behind a non-cancelable progress dialog;
     * both callbacks only dismiss it, so the reply is not applied.
     */
    private fun getCountryCodeByIP() {
        try {
            val progressDialog = ProgressDialog(this)
            progressDialog.setCancelable(false)
            progressDialog.setMessage("Please Wait...")
            progressDialog.setCancelable(false)
            progressDialog.show()
            Settings.Secure.getString(this.contentResolver,
                    Settings.Secure.ANDROID_ID)
            val apiClient: Retrofit = ApiClient.getClientCountryCodeByIp()!!
            val apiService = apiClient.create(ApiInterface::class.java)
            val call = apiService.getCountryCode(IP)!!
            call.enqueue(object : Callback<CountryCodeByIPResponse?> {
                override fun onResponse(call: Call<CountryCodeByIPResponse?>, response: Response<CountryCodeByIPResponse?>) {
                    progressDialog.dismiss()
                }

                override fun onFailure(call: Call<CountryCodeByIPResponse?>, t: Throwable) {
                    progressDialog.dismiss()
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shows a searchable country list over countryArrayList. Typing filters the adapter, an empty
     * list shows the no-country text, and a pick writes the code, country name, flag and strFlag
     * before closing.
     */
    private fun countryDialog() {
        try {
            var dilaog: AlertDialog.Builder = AlertDialog.Builder(this@AddContactActivity, R.style.CustomDialogs)
            val layoutInflater: LayoutInflater = LayoutInflater.from(this@AddContactActivity)
            val dialogView: View = layoutInflater.inflate(R.layout.country_code_dialog, null)
            dilaog.setView(dialogView)
            // The dialog is created here, so the builder's setCancelable(false) further down has
            // no effect on it; the dialog's own setCancelable(true) is what applies.
            alertDialog = dilaog.create()
            var search = dialogView.findViewById<View>(R.id.search) as androidx.appcompat.widget.SearchView
            search.queryHint = "Select Country"
            val recycler = dialogView.findViewById<View>(R.id.recycler) as RecyclerView
            val close_tv = dialogView.findViewById<View>(R.id.close_tv) as TextView
            val txt_Nocountry = dialogView.findViewById<View>(R.id.txt_Nocountry) as TextView
            search.onActionViewExpanded()
            search.isIconified = false
            recycler.layoutManager = LinearLayoutManager(this@AddContactActivity, RecyclerView.VERTICAL, false)
            recycler.setHasFixedSize(true)
            // The adapter also receives the no-country label and the recycler, so it can toggle
            // their visibility itself.
            val country_adapter = CountrySpinnerAdapter(this@AddContactActivity, countryArrayList!!, txt_Nocountry, recycler)
            recycler.adapter = country_adapter
            recycler.smoothScrollToPosition(0)
            search.setOnQueryTextListener(object : androidx.appcompat.widget.SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(s: String): Boolean {
                    return false
                }

                override fun onQueryTextChange(s: String): Boolean {
                    if (!countryArrayList!!.isEmpty()) {
                        country_adapter.filter.filter(s)
                        txt_Nocountry.visibility = View.GONE
                        recycler.visibility = View.VISIBLE
                    } else {
                        txt_Nocountry.visibility = View.VISIBLE
                        recycler.visibility = View.GONE
                    }
                    return false
                }
            })
            country_adapter.setOnClickListener(object : CountrySpinnerAdapter.CountryListDataClick {
                override fun onCountryClick(isd: String?, Countryname: String?, iso: String?, urlflag: String?) {
                    Utils.hideKeyboardFrom(this@AddContactActivity, close_tv)
                    alertDialog!!.dismiss()
                    edtCountryCode!!.text = isd
                    edtCountry.setText(Countryname)
                    Glide.with(this@AddContactActivity).load(urlflag).into(flag!!)
                    strFlag = urlflag
                }

            })
            close_tv.setOnClickListener { view: View ->
                Utils.hideKeyboardFrom(this@AddContactActivity, close_tv)
                alertDialog!!.dismiss()
            }
            recycler.scrollToPosition(0)
            dilaog.setCancelable(false)
            alertDialog!!.setCancelable(true)
            alertDialog!!.show()
        } catch (e: Exception) {
            e.message
        }
    }

    /**
     * Starts InsertNoteAsync only when the note text is not empty.
     */
    fun onNoteSave() {
        if (edtAddNote!!.text.toString() != null && !TextUtils.isEmpty(edtAddNote!!.text.toString())) {
            val insertNoteAsync = InsertNoteAsync()
            insertNoteAsync.execute()
        }
    }

    /**
     * Reads the cached country list and sorts it by name once, writing the sorted list back and
     * setting the "sortedCountryList" marker so later launches skip the sort.
     */
    private fun getCountryCodeDetails() {
        try {
            countryArrayList = Gson().fromJson(MyUtils.getPref(this, "countryArrayList", ""), object : TypeToken<ArrayList<CountriesCodeResponse.Country>>() {}.type)
            // Sort by name once and store the sorted list back
            if (MyUtils.getPref(this, "sortedCountryList", "") != "true") {
                // compareTo is case-sensitive, so a name starting lower-case sorts after every
                // upper-case one; for example, "albania" comes after "Zimbabwe".
                Collections.sort(countryArrayList!!) { emp1: CountriesCodeResponse.Country, emp2: CountriesCodeResponse.Country -> emp1.name!!.compareTo(emp2.name!!) }
                MyUtils.savePref(this, "countryArrayList", Gson().toJson(countryArrayList))
                MyUtils.savePref(this, "sortedCountryList", "true")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Finds the first country whose iSD equals the given code exactly, then sets the flag and
     * overwrites the country field with that entry's name; the code text must use the same form as
     * iSD, or nothing changes.
     */
    fun ongetFlag(countrycode: String) {
        if (countryArrayList != null) {
            for (i in countryArrayList!!.indices) {
                if ((countrycode).contentEquals(countryArrayList!![i].iSD!!)) {
                    strFlag = countryArrayList!![i].flag
                    Glide.with(this).load(strFlag).into(flag!!)
                    edtCountry.setText(countryArrayList!![i].name)
                    break
                }
            }
        }
    }

    /**
     * Matches the country name trimmed and ignoring case, then sets the flag and fills the code
     * field from the first matching entry.
     */
    fun ongetCountrycode(country: String) {
        if (countryArrayList != null) {
            for (i in countryArrayList!!.indices) {
                if (country.trim { it <= ' ' }.lowercase(Locale.getDefault()).contentEquals(countryArrayList!![i].name!!.trim { it <= ' ' }.lowercase(Locale.getDefault()))) {
                    strFlag = countryArrayList!![i].flag
                    Glide.with(this).load(strFlag).into(flag!!)
                    edtCountryCode!!.text = countryArrayList!![i].iSD!!.trim { it <= ' ' }
                    break
                }
            }
        }
    }

    /**
     * Same name match as ongetCountrycode, but only returns the trimmed ISD code, or an empty
     * string when there is no match or no list.
     */
    fun getCountrycodeFromCountry(country: String): String {
        var isdCode = ""
        if (countryArrayList != null) {
            for (i in countryArrayList!!.indices) {
                if (country.trim { it <= ' ' }.lowercase(Locale.getDefault()).contentEquals(countryArrayList!![i].name!!.trim { it <= ' ' }.lowercase(Locale.getDefault()))) {
                    isdCode = countryArrayList!![i].iSD!!.trim { it <= ' ' }
                    break
                }
            }
        }
        return isdCode
    }

    /**
     * Fetches the device's public IP on a background thread into the IP field, then calls
     * getCountryCodeByIP when a non-empty value came back.
     */
    inner class PublicIP : AsyncTask<Any?, Any?, Any?>() {
        var progressDialog: ProgressDialog
        override fun onPreExecute() {
            super.onPreExecute()
            progressDialog.setCancelable(false)
            progressDialog.setMessage("Please Wait...")
            progressDialog.setCancelable(false)
            progressDialog.show()
        }

        override fun onPostExecute(o: Any?) {
            super.onPostExecute(o)
            progressDialog.dismiss()
            if (!TextUtils.isEmpty(IP)) {
                getCountryCodeByIP()
            }
        }

        /**
         * Only the first line of the response is kept as the IP.
         */
        override fun doInBackground(vararg objects: Any?): Any? {
            var publicIP: URL? = null
            try {
                publicIP = URL("https://icanhazip.com/")
                var `in`: BufferedReader? = null
                try {
                    `in` = BufferedReader(InputStreamReader(publicIP.openStream()))
                    IP = `in`.readLine()
                    Log.e("ip", "EXT IP: $IP")
                } catch (e: IOException) {
                    progressDialog.dismiss()
                    e.printStackTrace()
                }
            } catch (e: MalformedURLException) {
                progressDialog.dismiss()
                e.printStackTrace()
            }
            return null
        }

        init {
            progressDialog = ProgressDialog(this@AddContactActivity)
        }
    }


    /**
     * Inserts the note into tblNotes off the main thread, tied to the contact id found for the
     * digits-only mobile number, with a non-cancelable dialog shown meanwhile.
     */
    private inner class InsertNoteAsync : AsyncTask<Void?, Void?, Void?>() {
        private val dialog = ProgressDialog(this@AddContactActivity)
        override fun onPreExecute() {
            super.onPreExecute()
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            dialog.setMessage("Processing...")
            dialog.show()
        }

        override fun doInBackground(vararg params: Void?): Void? {
            try {
                // A separate DatabaseHelper is opened here rather than using the activity's field.
                val databaseHelper = DatabaseHelper(this@AddContactActivity)
                //get Date and time
                val c = Calendar.getInstance().time
                println("Current time => $c")
                // Notes are dated in "dd-MM-yyyy hh:mm a" form, a 12-hour clock with AM or PM.
                val df = SimpleDateFormat("dd-MM-yyyy hh:mm a")
                val formattedDate = df.format(c)
                val mobileNo = edtMobile!!.text.toString().trim { it <= ' ' }
                // The lookup uses the same digits-only form that insertContactToDb stores, so a
                // contact inserted just before is found.
                val contactId =
                    databaseHelper.getContactId(Regex("[^0-9]").replace(mobileNo, ""))
                // Quotes in the note are doubled so the SQL literal stays intact
                mydb!!.query(
                    "Insert into tblNotes" +
                            "(NoteDate,NoteComments,ContactId,vchMobileNo)" +
                            "values" +
                            "('" +formattedDate + "'" + "," + "'" + edtAddNote!!.text.toString().replace("'", "''") + "'" + "," + "'"+contactId+ "'" + ","+"'"+ Regex("[^0-9]").replace(
                        edtMobile!!.text.toString().trim { it <= ' ' },
                        ""
                    ) + "')"
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        /**
         * Clears the note field after the insert, so a second save does not add the same note
         * again.
         */
        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            try {
                Toast.makeText(this@AddContactActivity, "New note added successfully", Toast.LENGTH_SHORT).show()
                edtAddNote!!.setText("")
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            dialog.dismiss()
        }
    }


    companion object {
        /**
         * Returns true below API 23 or with a null context; otherwise it returns false at the
         * first permission not granted, and an empty list returns true.
         */
        fun hasPermissions(context: Context?, vararg permissions: String?): Boolean {
            if (Build.VERSION.SDK_INT >= 23 && context != null) {
                for (permission in permissions) {
                    if (ActivityCompat.checkSelfPermission(
                            context,
                            permission!!
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        return false
                    }
                }
            }
            return true
        }

        /** Creates a file for saving an image */
        fun getOutputMediaFile(type: Int): File? {
            // To be safe, you should check that the SDCard is mounted
            // using Environment.getExternalStorageState() before doing this.
            val mediaStorageDir = File(
                Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES
                ), "MyCameraApp"
            )

            // Create the storage directory if it does not exist
            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    Log.d("MyCameraApp", "failed to create directory")
                    return null
                }
            }

            // Create a media file name
            val timeStamp =
                SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
            // The name is precise to the second, so two calls within the same second return the
            // same path.
            val mediaFile: File
            mediaFile = File(
                mediaStorageDir.path + File.separator
                        + "IMG_" + timeStamp + ".jpg"
            )
            return mediaFile
        }

        /**
         * Looks the number up through PhoneLookup and returns the id of the last matching row, or
         * null when nothing matches or the number is null or empty.
         */
        fun contactIdByPhoneNumber(ctx: Context?, phoneNumber: String?): String? {
            var contactId: String? = null
            if (phoneNumber != null && phoneNumber.length > 0) {
                val contentResolver = ctx!!.contentResolver
                val uri = Uri.withAppendedPath(
                    ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(phoneNumber)
                )
                val projection = arrayOf(ContactsContract.PhoneLookup._ID)
                val cursor = contentResolver.query(uri, projection, null, null, null)
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        contactId =
                            cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID))
                    }
                    cursor.close()
                }
            }
            return contactId
        }

        /**
         * Null or empty input is rejected before the platform email pattern is applied.
         */
        fun isValidEmail(target: CharSequence?): Boolean {
            return if (TextUtils.isEmpty(target)) {
                false
            } else {
                Patterns.EMAIL_ADDRESS.matcher(target).matches()
            }
        }

        /**
         * Adds one device contact in a single batch: a local raw contact with no account, then
         * phone, display name, note, work email and organisation rows. It throws the batch's
         * RemoteException or OperationApplicationException to the caller.
         */
        @JvmStatic
        @Throws(RemoteException::class, OperationApplicationException::class)
        fun insertContactPhoneNumber(context: Context, addContactsUri: Uri?, rawContactId: Long, mobile: String?, phoneTypeStr: String?, groupName: String?, name: String?, note: String, email: String, organisation: String, designation: String) {
            val operations = ArrayList<ContentProviderOperation>()
            operations.size
            // The raw contact must stay at index 0, because every later operation takes its
            // RAW_CONTACT_ID from back-reference 0; inserting an operation before it would attach
            // the data rows to the wrong result.
            operations.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI).withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null as String?).withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null as String?).build())

            var Type = ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE
            if (mobile != null) {
                // The number is stored with a leading "+" and always as TYPE_MOBILE, so
                // "919876543210" becomes "+919876543210"; phoneTypeStr is not applied.
                operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0).withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE).withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, "+$mobile").withValue(ContactsContract.CommonDataKinds.Phone.TYPE, Type).build())
            }
            // The full entered name goes in as DISPLAY_NAME, and the provider derives the
            // structured name parts from it.
            operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0).withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE).withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name).build())
            // The note is stored as the typed text followed by a fixed signature line, even when
            // the typed note is empty.
            operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI).withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0).withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE).withValue(ContactsContract.CommonDataKinds.Note.NOTE, "${note}\n- Scanned by ReachMePlus").build())
            // Email and organisation rows are added even for empty values.
            operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Email.DATA, email)
                    .withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK).build())
            operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, organisation)
                    .withValue(ContactsContract.CommonDataKinds.Organization.TITLE, designation).build())
            // All operations go to the contacts authority in one applyBatch call.
            context.contentResolver.applyBatch(ContactsContract.AUTHORITY, operations)
        }
    }
}
