/*
 * Builds and edits the user's own contact card, turning form fields into a vCard string that is
 * encoded as a QR code bitmap. On first use, once runtime permissions are granted, a delayed read
 * of the device owner's profile in the contacts provider fills only fields that are still empty;
 * in edit mode the vCard stored in the local database is parsed back into the form instead.
 * Submitting validates the form, saves the country flag and dial code in preferences, stores a
 * Base64 JPEG of the cropped QR bitmap and the vCard row, then clears the back stack and shows
 * MyQRCodeFragment. A camera or gallery picker sets the profile photo, whose URI lives in the
 * QRCODE_INFO preferences that the edit flow reads back. A country-code request is sent on setup
 * with a callback that receives this fragment, and the dial-code dialog lists countryArrayList.
 */
package com.norrolio.reachmePlus.vcard.fragments

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.drawable.PictureDrawable
import android.media.ExifInterface
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.StrictMode
import android.provider.ContactsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.provider.Settings
import android.text.TextUtils
import android.util.Base64
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SearchView
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import com.bumptech.glide.GenericRequestBuilder
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.model.StreamEncoder
import com.bumptech.glide.load.resource.file.FileToStreamDecoder
import com.caverock.androidsvg.SVG
import com.gun0912.tedpermission.PermissionListener
import com.gun0912.tedpermission.TedPermission
import com.norrolio.reachmePlus.vcard.Activities.HomeMainActivity
import com.norrolio.reachmePlus.vcard.Adapter.CountrySpinnerAdapter
import com.norrolio.reachmePlus.vcard.Model.CardInfo
import com.norrolio.reachmePlus.vcard.Model.ContactDetails
import com.norrolio.reachmePlus.vcard.Model.CountriesCodeResponse
import com.norrolio.reachmePlus.vcard.Model.ForceUpdateReq
import com.norrolio.reachmePlus.vcard.R
import com.norrolio.reachmePlus.vcard.Utility.MyUtils
import com.norrolio.reachmePlus.vcard.Utility.SvgDecoder
import com.norrolio.reachmePlus.vcard.Utility.SvgDrawableTranscoder
import com.norrolio.reachmePlus.vcard.Utility.SvgSoftwareLayerSetter
import com.norrolio.reachmePlus.vcard.Utility.VcardBuilder
import com.norrolio.reachmePlus.vcard.database.DatabaseHelper
import com.norrolio.reachmePlus.vcard.network.ApiClient
import com.norrolio.reachmePlus.vcard.network.ApiInterface
import com.yalantis.ucrop.util.FileUtils

import ezvcard.Ezvcard
import ezvcard.property.Address
import ezvcard.property.Email
import ezvcard.property.Organization
import ezvcard.property.StructuredName

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

import net.glxn.qrgen.android.QRCode

class ProfileFragment : androidx.fragment.app.Fragment(), View.OnClickListener {
    var IP: String? = null
    /**
     * Request code matched in onActivityResult to route the camera capture result; it has to stay
     * distinct from REQ_SOURCE_CHOOSER and PIC_CROP so each result reaches its own branch.
     */
    var REQ_TAKE_PICTURE = 7459
    /**
     * Request code for the gallery chooser result, tested after REQ_TAKE_PICTURE in
     * onActivityResult.
     */
    var REQ_SOURCE_CHOOSER = 7460
    /**
     * Set from the inflated view in onCreateView; getCountryCodeDetails and countryDialog
     * dereference it with !!, so they only work after that assignment.
     */
    var mcontext: Context? = null
    /**
     * Holds the QR bitmap after its border is cropped in generateQRCode; storeBitmap reads it, so
     * it must be assigned first or the lateinit access throws.
     */
    lateinit var lBitmap1: Bitmap

    /**
     * Fields marked with BindView are filled by ButterKnife.bind in onCreateView; touching any of
     * them before that throws because they are lateinit.
     */
    @BindView(R.id.mobile_layout)
    lateinit var mobileLayout: LinearLayout

    @BindView(R.id.edt_web_work)
    lateinit var edtWebWork: EditText

    @BindView(R.id.txt_mobile_fix)
    lateinit var txtMobileFix: EditText

    @BindView(R.id.edt_designation_profile)
    lateinit var edtDesignationProfile: EditText

    @BindView(R.id.edt_organisation)
    lateinit var edtOrganisation: EditText

    @BindView(R.id.txt_addINfo)
    lateinit var txtAddINfo: TextView

    @BindView(R.id.btn_expand)
    lateinit var btnExpand: RelativeLayout

    @BindView(R.id.expand_text)
    lateinit var expandText: TextView

    /**
     * Looked up by id in init rather than bound, and given this fragment as click listener so
     * onClick handles the submit tap.
     */
    lateinit var linSubmit: LinearLayout
    /**
     * Shows the profile photo; onActivityResult sets its rotation from EXIF data or resets it, and
     * getUserQRCodeInfo falls back to a bundled drawable.
     */
    lateinit var img_profile: ImageView
    /**
     * The country dialog currently built; countryDialog creates it and its row and close handlers
     * dismiss it through !!.
     */
    var alertDialog: AlertDialog? = null

    @BindView(R.id.ll_social_connect)
    lateinit var llSocialConnect: LinearLayout

    @BindView(R.id.layout_more_fields)
    lateinit var layoutMoreFields: LinearLayout

    @BindView(R.id.edt_email3)
    lateinit var edtEmail3: EditText
    @BindView(R.id.edt_email2)
    lateinit var edtEmail2: EditText
    @BindView(R.id.edt_web_personal)
    lateinit var edtWebPersonal: EditText
    @BindView(R.id.edt_tel2)
    lateinit var edtTel2: EditText
    @BindView(R.id.edt_country2)
    lateinit var edtCountry2: EditText
    @BindView(R.id.edt_zip2)
    lateinit var edtZip2: EditText
    @BindView(R.id.edt_state2)
    lateinit var edtState2: EditText
    @BindView(R.id.edt_city2)
    lateinit var edtCity2: EditText
    @BindView(R.id.edt_street2)
    lateinit var edtStreet2: EditText
    @BindView(R.id.edt_country)
    lateinit var edtCountry: EditText
    @BindView(R.id.edt_zip)
    lateinit var edtZip: EditText
    @BindView(R.id.edt_state)
    lateinit var edtState: EditText
    @BindView(R.id.edt_city)
    lateinit var edtCity: EditText
    @BindView(R.id.edt_street)
    lateinit var edtStreet: EditText
    @BindView(R.id.edt_email)
    lateinit var edtEmail: EditText
    @BindView(R.id.edt_lastname)
    lateinit var edtLastname: EditText
    @BindView(R.id.edt_personname)
    lateinit var edtPersonname: EditText
    /**
     * A TextView rather than an EditText: it is filled by the country dialog or from saved
     * preferences, and validation requires it to be non-empty.
     */
    @BindView(R.id.edtCountryCode)
    lateinit var edtCountryCode: TextView
    @BindView(R.id.edt_mobile)
    lateinit var edtMobile: EditText
    @BindView(R.id.flag)
    lateinit var flag: ImageView
    /**
     * Created in init after getCountryCodeDetails is called; getUserQRCodeInfo reads it with !!,
     * while generateQRCode uses a safe call and skips the insert when it is still null.
     */
    private var db: DatabaseHelper? = null
    /**
     * Absolute path of the last temp file made by createImageFile.
     */
    lateinit var currentPhotoPath: String
    /**
     * Country list handed to CountrySpinnerAdapter in countryDialog; the search filter runs only
     * while it holds entries.
     */
    var countryArrayList: ArrayList<CountriesCodeResponse.Country>? = ArrayList()
    /**
     * Camera output file from createImageFile; on API 29 and later onActivityResult reads the EXIF
     * orientation straight from it.
     */
    lateinit var fPhotoFile: File
    /**
     * Flag URL or path picked in the country dialog or restored from preferences; generateQRCode
     * saves it back under MY_CountryFlag and stays null if neither source set it.
     */
    var strFlag: String? = null
    @BindView(R.id.image_whatsapp_share)
    lateinit var imageWhatsappShare: ImageView

    @BindView(R.id.image_share)
    lateinit var imageShare: ImageView
    /**
     * Kept from the last changeFragment call.
     */
    var fragmentTransaction: FragmentTransaction? = null
    /**
     * Column list for the profile data query; the ProfileQuery constants index this array, e.g.
     * GIVEN_NAME 3 reads data2 and MIME_TYPE 10 reads mimetype, which for structured-name rows are
     * the given name and the row's kind.
     */
    var PROJECTION = arrayOf(
        "data1", "is_primary", "data3", "data2", "data1", "data1", "data4", "data1", "data1",
        "photo_uri", "mimetype"
    )
    var jsonString: String = ""
    /**
     * True when the arguments carry Edit=true; selects the reload path in init and makes
     * validation skip the mobile checks.
     */
    var isEdit: Boolean = false

    /**
     * Names the positions of columns in a cursor row from the profile query, so the when in
     * infoFromAccountsFirstTime reads by constant rather than bare index.
     */
    private interface ProfileQuery {
        companion object {

            val PROJECTION = arrayOf(
                "data1",
                "is_primary",
                "data3",
                "data1",
                "data1",
                "data4",
                "data1",
                "data1",
                "data1",
                "is_primary",
                "photo_uri",
                "mimetype"
            )

            /**
             * Several positions map to data1 because each data kind keeps its main value there, so
             * what a column means depends on the row's mimetype.
             */
            const val EMAIL = 0
            const val IS_PRIMARY_EMAIL = 1
            const val FAMILY_NAME = 2
            const val GIVEN_NAME = 3
            const val PHONE_NUMBER = 4
            const val ORGANISATION = 5
            const val ORGANISATION_TITLE = 6
            const val ADDRESS = 7
            const val WEBSITE = 8
            const val PHOTO = 9
            const val MIME_TYPE = 10
        }
    }

    /**
     * Binds views before init so the bound fields exist when init touches them, and keeps the
     * view's context for the later !! uses.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_profile, container, false)
        // Must run before init: init and everything it triggers read ButterKnife-bound fields.
        ButterKnife.bind(this, view)
        mcontext = view.context
        init(view)

        return view
    }


    /**
     * Sets up listeners and picks between edit mode, which reloads the saved card, and first-run
     * mode, which asks for permissions and pre-fills from the device profile. Any exception in the
     * main block lands in the catch, which starts the same permission request, so the profile read
     * can still run.
     */
    private fun init(view: View) {
        try {
            // Runs before db is created and before any field is filled, so the request carries
            // whatever name and mobile text the form holds at this moment.
            getCountryCodeDetails()
            db = DatabaseHelper(requireContext())
            img_profile = view.findViewById(R.id.img_account_profile)
            linSubmit = view.findViewById(R.id.linSubmit)
            linSubmit.setOnClickListener(this)
            img_profile.setOnClickListener(this)

            (activity as? HomeMainActivity)?.setToolBarExportMenu(false)
            // Hidden until bindDataToView sees a mobile number.
            llSocialConnect.visibility = View.GONE
            // Lets the fragment take part in options menus; onPrepareOptionsMenu below is
            // overridden with an empty body.
            setHasOptionsMenu(true)
            (activity as? HomeMainActivity)?.visiblityGone()

            try {

                // requireArguments throws when no Bundle was passed; the empty catch then leaves
                // isEdit false, which selects the first-run path.
                isEdit = requireArguments().getBoolean("Edit", false)
            } catch (e: Exception) {

            }



            // Add country code
            edtCountryCode.setOnClickListener {
                // Opens the searchable dial-code picker, which writes back to edtCountryCode,
                // strFlag and flag.
                countryDialog()
            }



            // Show the primary mobile fields
            primaryMobileVisible(isEdit)

            // Check if the update flow is initiated
            if (isEdit) {
                (activity as HomeMainActivity).setToolbar(
                    "My Contact Card",
                    true
                )

                // Reads the saved vCard from the database and fills the form; an empty table makes
                // it throw, which sends control to the outer catch and the first-run permission
                // flow.
                getUserQRCodeInfo() // Update
            } else {




                 // Create new QR code and fetch the info from user devices
                // Read the device profile 5 seconds after the permissions are granted
                val permissionListener = object : PermissionListener {

                    // The delayed read is posted to the main looper 5000 ms after the grant, so
                    // the view may already be gone when it runs.
                    override fun onPermissionGranted() {
                        val handler = Handler()
                        handler.postDelayed(Runnable{
                            try {
                                // Reading this property runs its getter, which queries the profile
                                // and fills empty fields; the value itself is Unit.
                                infoFromAccountsFirstTime
                            } catch (ex: Exception) {
                                // A failing read, such as one running after the view is destroyed,
                                // is only logged.
                                ex.printStackTrace()
                            }
                        }, 5000)
                    }

                    override fun onPermissionDenied(deniedPermissions: ArrayList<String>) {

                    }
                }

                // The grant callback starts the delayed read; the denial callback does nothing, so
                // the form stays as the user left it.
                TedPermission.with(activity)
                    .setPermissionListener(permissionListener)
                    .setPermissions(
                        android.Manifest.permission.INTERNET,
                        android.Manifest.permission.ACCESS_NETWORK_STATE,
                        android.Manifest.permission.READ_CONTACTS,
                        android.Manifest.permission.WRITE_CONTACTS,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.GET_ACCOUNTS,
                        android.Manifest.permission.CAMERA)
                    .check()

            }

        } catch (ex: Exception) {
            // Fallback: whatever failed above, the permission request and delayed profile read
            // still start, even when isEdit was true.
            ex.printStackTrace()

            // Read the device profile 5 seconds after the permissions are granted
            val permissionListener = object : PermissionListener {

                override fun onPermissionGranted() {
                    val handler = Handler()
                    handler.postDelayed(Runnable{
                        try {
                            infoFromAccountsFirstTime
                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }
                    }, 5000)
                }

                override fun onPermissionDenied(deniedPermissions: ArrayList<String>) {

                }
            }

            // Same permission set and listener behaviour as the first-run branch in the try block.
            TedPermission.with(activity)
                .setPermissionListener(permissionListener)
                .setPermissions(
                    android.Manifest.permission.INTERNET,
                    android.Manifest.permission.ACCESS_NETWORK_STATE,
                    android.Manifest.permission.READ_CONTACTS,
                    android.Manifest.permission.WRITE_CONTACTS,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.GET_ACCOUNTS,
                    android.Manifest.permission.CAMERA
                )
                .check()
        }

    }

    // bind the result to view
    private fun bindDataToView(cardInfoModel: CardInfo) {
        // Copies each non-null CardInfo value into its field and leaves the field untouched when
        // the value is null.
        if (cardInfoModel.getMobile_no() != null) {
            edtMobile.setText(cardInfoModel.getMobile_no())
        }

        if (cardInfoModel.getStreet() != null) {
            edtStreet.setText(cardInfoModel.getStreet())
        }

        if (cardInfoModel.getCountry_name() != null) {
            edtCountry.setText(cardInfoModel.getCountry_name())
        }

        if (cardInfoModel.getState() != null) {
            edtState.setText(cardInfoModel.getState())
        }

        if (cardInfoModel.getCity() != null) {
            edtCity.setText(cardInfoModel.getCity())
        }

        if (cardInfoModel.getCompany_name() != null) {
            edtOrganisation.setText(cardInfoModel.getCompany_name())
        }

        if (cardInfoModel.getEmail_id() != null) {
            edtEmail.setText(cardInfoModel.getEmail_id())
        }

        if (cardInfoModel.getFirstname() != null) {
            edtPersonname.setText(cardInfoModel.getFirstname())
        }

        if (cardInfoModel.getLastname() != null) {
            edtLastname.setText(cardInfoModel.getLastname())
        }

        // After 500 ms toggles the extra-fields panel once, so it flips from whatever state it is
        // in at that moment.
        Handler().postDelayed(Runnable{
            onViewClicked()

        }, 500)

        // The trim drops every character up to space, so a mobile made only of blanks counts as
        // empty and keeps the social panel hidden.
        if (edtMobile.text.toString().trim { it <= ' ' }.isNotEmpty()) {
            llSocialConnect.visibility = View.VISIBLE
        } else {
            llSocialConnect.visibility = View.GONE
        }
    }

    // Show the primary mobile fields
    fun primaryMobileVisible(isEdit: Boolean) {
        // Both branches set the same visibility, so the mobile row shows in either mode.
        if (isEdit) {
            edtMobile.visibility = View.VISIBLE
            mobileLayout.visibility = View.VISIBLE
        } else {

            edtMobile.visibility = View.VISIBLE
            mobileLayout.visibility = View.VISIBLE
        }
    }

    // Open whatsapp chat
    @Throws(UnsupportedEncodingException::class)
    private fun openWhatsApp(countCode: String, mobile: String, shareQRContact: String) {
        // When the chat app's package is found, opens its send link with the dial code and number
        // joined directly, e.g. code 44 and mobile 5550100 give phone=445550100, and the text
        // URL-encoded as UTF-8.
        if (whatsappInstalledOrNot("com.whatsapp")) {
            val packageManager = requireActivity().packageManager
            val i = Intent(Intent.ACTION_VIEW)
            val url =
                "https://api.whatsapp.com/send?phone=" + countCode + mobile + "&text=" + URLEncoder.encode(
                    shareQRContact,
                    "UTF-8"
                )
            i.setPackage("com.whatsapp")
            i.data = Uri.parse(url)
            // Starts only when some activity resolves the intent, so otherwise nothing happens.
            if (i.resolveActivity(packageManager) != null) {
                requireActivity().startActivity(i)
            }
        } else {
            // The market scheme needs a store app; startActivity throws ActivityNotFoundException
            // when none handles it.
            val uri = Uri.parse("market://details?id=com.whatsapp")
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            Toast.makeText(context, "WhatsApp not Installed", Toast.LENGTH_SHORT).show()
            startActivity(goToMarket)
        }
    }

    //check if whatsapp installed
    private fun whatsappInstalledOrNot(uri: String): Boolean {
        // Treats a package as installed when PackageManager returns its info;
        // NameNotFoundException is logged and maps to false.
        val pm = requireContext().packageManager
        var app_installed: Boolean
        app_installed = try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            false
        }

        return app_installed
    }

    // CALLED FOR FIRST TIME TO GET CONTACT INFO
    val infoFromAccountsFirstTime: Unit
        get() {
            // Queries the profile's data rows limited to seven mimetypes, ordered by is_primary
            // descending, so primary rows come first and fillIfEmpty keeps the first value of each
            // kind; with a primary and a non-primary email, the primary one fills edtEmail and the
            // other is ignored.
            val crContact = requireActivity().contentResolver

            crContact.query(
                Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI, "data"),
                PROJECTION,
                ContactsContract.Data.MIMETYPE + "=? OR " + ContactsContract.Data.MIMETYPE + "=? OR " + ContactsContract.Data.MIMETYPE + "=? OR " + ContactsContract.Data.MIMETYPE + "=? OR " + ContactsContract.Data.MIMETYPE + "=? OR " + ContactsContract.Data.MIMETYPE + "=? OR " + ContactsContract.Data.MIMETYPE + "=?",
                arrayOf(
                    ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
                    ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                    ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
                    ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE,
                    ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE,
                    ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE,
                    ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE
                ),
                ContactsContract.CommonDataKinds.Phone.IS_PRIMARY + " DESC"
            )?.use { cursor ->
                while (cursor.moveToNext()) {
                    // Only the mimetype column decides how a row is read; Photo rows pass the
                    // filter but have no branch here, so they are skipped.
                    when (cursor.getString(ProfileQuery.MIME_TYPE)) {
                        ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE ->
                            fillIfEmpty(edtEmail, cursor.getString(ProfileQuery.EMAIL))
                        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE -> {
                            fillIfEmpty(edtPersonname, cursor.getString(ProfileQuery.GIVEN_NAME))
                            fillIfEmpty(edtLastname, cursor.getString(ProfileQuery.FAMILY_NAME))
                        }
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE ->
                            fillIfEmpty(edtMobile, cursor.getString(ProfileQuery.PHONE_NUMBER))
                        ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE -> {
                            fillIfEmpty(edtOrganisation, cursor.getString(ProfileQuery.ORGANISATION))
                            fillIfEmpty(edtDesignationProfile, cursor.getString(ProfileQuery.ORGANISATION_TITLE))
                        }
                        // Postal rows fill only the street field, from data1, which for that kind
                        // holds the formatted address.
                        ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE ->
                            fillIfEmpty(edtStreet, cursor.getString(ProfileQuery.ADDRESS))
                        ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE ->
                            fillIfEmpty(edtWebWork, cursor.getString(ProfileQuery.WEBSITE))
                    }
                }
            }

            // Opens the extra-fields panel when any secondary field got a value, e.g. a website
            // row that filled edtWebWork.
            if (isMoreFiledsAvails()) {
                layoutMoreFields.visibility = View.VISIBLE
                expandText.text = "-"
                txtAddINfo.text = "Less Fields"
            } else {
                layoutMoreFields.visibility = View.GONE
                expandText.text = "+"
                txtAddINfo.text = "More Fields"
            }

        }

    /**
     * Never overwrites text already in the field, so user input and earlier rows win; null or
     * empty values are ignored.
     */
    private fun fillIfEmpty(field: EditText, value: String?) {
        if (field.text.isEmpty() && !value.isNullOrEmpty()) field.setText(value)
    }

    /**
     * Uses expandText's current text as the panel state: '+' opens it and any other text collapses
     * it.
     */
    @OnClick(R.id.txt_addINfo)
    fun onViewClicked() {
        if (expandText.text == "+") {
            layoutMoreFields.visibility = View.VISIBLE
            expandText.text = "-"
            txtAddINfo.text = "Less Fields"
        } else {
            expandText.text = "+"
            txtAddINfo.text = "More Fields"
            layoutMoreFields.visibility = View.GONE
        }
    }

    /**
     * Routes the photo tap through a camera permission check and the submit tap to QR generation.
     */
    override
    fun onClick(view: View) {
        when (view.id) {

            R.id.img_account_profile -> {

                // The gallery option also sits behind this camera check, because openImage only
                // runs on grant.
                var permissionlistener: PermissionListener = object : PermissionListener {
                    override fun onPermissionGranted() {
                        openImage()
                    }
                    override fun onPermissionDenied(deniedPermissions: ArrayList<String>) {
                    }
                }
                TedPermission.with(activity)
                    .setPermissionListener(permissionlistener)
                    .setPermissions(android.Manifest.permission.CAMERA)
                    .check()

            }


            R.id.linSubmit -> {
                generateQRCode()
                // Runs after generateQRCode, which may already have replaced this fragment.
                hideSoftKeyboard(activity)

            }
        }

    }




    /**
     * Restores the form from the stored vCard and preferences: the first database row gives the
     * card and the mobile, MY_CountryFlag selects SVG or plain loading for the flag, then each
     * vCard list fills its fields by position.
     */
    fun getUserQRCodeInfo() {

        // Get user qrcode info from shared preference
        val myQRCodeInfo = requireActivity().getSharedPreferences("QRCODE_INFO", Context.MODE_PRIVATE)
        // Photo URI saved by onActivityResult or storeUserQRCodeInfo; the end of this method
        // compares it with the default to choose between the image and the placeholder.
        val photoUri = myQRCodeInfo.getString("photoUri", "")!!


        val db = db

        // Only the first row is used; an empty list throws, which init's catch turns into the
        // first-run flow.
        val qrDetailsList = db!!.myQrDetails

        // get the saved contact details String
        val vCard = Ezvcard.parse(qrDetailsList[0].myQrDetails).first()

        // get the mobile no in db
        val phone = qrDetailsList[0].myQrMobileNo!!.substring(0)

        // getPref is given a default, and the branch below chooses by whether the stored flag
        // value contains .svg.
        if (MyUtils.getPref(requireActivity(), resources.getString(R.string.MY_CountryFlag),"") != null) {
                if (MyUtils.getPref(requireActivity(),resources.getString(R.string.MY_CountryFlag),"")
                        .contains(".svg")
                ) {
                    strFlag = MyUtils.getPref(requireActivity(),resources.getString(R.string.MY_CountryFlag),"")

                   // SVG flags need Glide's custom pipeline: the stream is decoded by SvgDecoder
                   // into an SVG, transcoded to a PictureDrawable, and SvgSoftwareLayerSetter is
                   // attached as the request listener.
                   var requestBuilder:GenericRequestBuilder<Uri, InputStream, SVG, PictureDrawable> =
                    Glide.with(activity)
                        .using(
                            Glide.buildStreamModelLoader(Uri::class.java, activity as Context?),
                            InputStream::class.java
                        )
                        .from(Uri::class.java)
                        .`as`(
                            SVG::class.java
                        )
                        .transcode(SvgDrawableTranscoder(), PictureDrawable::class.java)
                        .sourceEncoder(StreamEncoder())
                        .cacheDecoder(FileToStreamDecoder(SvgDecoder()))
                        .decoder(SvgDecoder())
                       .listener(SvgSoftwareLayerSetter())
                    // Disk caching is off, so each load fetches the flag source again.
                    val builder = requestBuilder.diskCacheStrategy(DiskCacheStrategy.NONE)
                    builder
                        .load(
                            Uri.parse(
                               MyUtils.getPref(requireActivity(),resources.getString(R.string.MY_CountryFlag),"")
                            )
                        )
                        .into(flag)


                } else {

                    // Flags without .svg go through Glide's default loader.
                    strFlag = MyUtils.getPref(requireActivity(),resources.getString(R.string.MY_CountryFlag),"")
                    Glide.with(activity)
                        .load((MyUtils.getPref(requireActivity(),resources.getString(R.string.MY_CountryFlag),"")))
                        .into(
                            flag
                        )
                }

               // The saved dial code is restored only inside this check, together with the flag.
               edtCountryCode.setText(
                    (MyUtils.getPref(requireActivity(),resources.getString(R.string.MY_CountryCode),""))
                )

            }


        // The mobile comes from the database column, not from the vCard telephone list.
        edtMobile.setText(phone)

        // Each vCard list is read by position: index 0 feeds the primary fields and later indexes
        // the extra fields, e.g. a card with two emails fills edtEmail and edtEmail2 and leaves
        // edtEmail3 alone.
        if (vCard.structuredNames.size > 0) {
            edtPersonname.setText((vCard.structuredNames[0] as StructuredName).given)
            edtLastname.setText((vCard.structuredNames[0] as StructuredName).family)
        }

        if (vCard.emails.size > 0) {
            val email = ((vCard.emails[0] as Email).value) as String
            edtEmail.setText(email)
        }
        if (vCard.emails.size > 1) {
            val email = (vCard.emails[1] as Email).value
            email?.let { edtEmail2.setText(it) }
        }
        if (vCard.emails.size > 2) {
            val email = (vCard.emails[2] as Email).value
            email?.let { edtEmail3.setText(it) }
        }
        // The first address fills the primary address fields, each only when its part is non-null.
        if (vCard.addresses.size > 0) {
            val officeStreet = (vCard.addresses[0] as Address).streetAddressFull
            val officeCity = (vCard.addresses[0] as Address).locality
            val officeState = (vCard.addresses[0] as Address).region
            val officeZipcode = (vCard.addresses[0] as Address).postalCode
            val officeCountry = (vCard.addresses[0] as Address).country

            officeStreet?.let { edtStreet.setText(it) }
            officeCity?.let { edtCity.setText(it) }
            officeState?.let { edtState.setText(it) }
            officeZipcode?.let { edtZip.setText(it) }
            officeCountry?.let { edtCountry.setText(it) }
        }

        // A second address fills the extra address fields, which isMoreFiledsAvails then counts.
        if (vCard.addresses.size > 1) {
            val officeStreet = (vCard.addresses[1] as Address).streetAddressFull
            val officeCity = (vCard.addresses[1] as Address).locality
            val officeState = (vCard.addresses[1] as Address).region
            val officeZipcode = (vCard.addresses[1] as Address).postalCode
            val officeCountry = (vCard.addresses[1] as Address).country

            officeStreet?.let { edtStreet2.setText(it) }
            officeCity?.let { edtCity2.setText(it) }
            officeState?.let { edtState2.setText(it) }
            officeZipcode?.let { edtZip2.setText(it) }
            officeCountry?.let { edtCountry2.setText(it) }
        }

        if (vCard.organizations.size > 0) {
            // Organization holds a list of values; only the first is used, and an empty list
            // leaves the field unchanged.
            val org1 = if ((vCard.organizations[0] as Organization).values.size > 0) {
                (vCard.organizations[0] as Organization).values[0] as String
            } else {
                null
            }

            org1?.let { edtOrganisation.setText(it) }
        }

        if (vCard.titles.size > 0) {
            val title1 = vCard.titles[0].value
            title1?.let { edtDesignationProfile.setText(it) }
        }

        // Only the third telephone is read, into edtTel2; the first two are not read here.
        if (vCard.telephoneNumbers.size > 2) {
            val mob2 = vCard.telephoneNumbers[2].text
            mob2?.let { edtTel2.setText(it) }
        }

        // The first URL fills the work website and a second one the personal website.
        if (vCard.urls.size > 0) {
            val website = vCard.urls[0].value as String
             edtWebWork.setText(website)

        }
        if (vCard.urls.size > 1) {
            val website = vCard.urls[1].value
            website?.let { edtWebPersonal.setText(it) }
        }

        // Runs after every field is filled, so the panel opens whenever any extra field received a
        // value.
        if (isMoreFiledsAvails()) {
            layoutMoreFields.visibility = View.VISIBLE
            expandText.text = "-"
            txtAddINfo.text = "Less Fields"
        } else {
            layoutMoreFields.visibility = View.GONE
            expandText.text = "+"
            txtAddINfo.text = "More Fields"
        }

        // Shows the saved image by URI, otherwise the placeholder drawable.
        if (photoUri !== "") {
            img_profile.setImageURI(Uri.parse(photoUri))
        } else {
            img_profile.setImageResource(R.drawable.user_profile)
        }
    }

    // generate qrcode
    fun generateQRCode() {

        // Collects form values, validates them, builds a vCard with VcardBuilder and encodes it as
        // a QR bitmap, then saves the bitmap, the card row and the user info before showing
        // MyQRCodeFragment. Blank optional fields are passed as a single space, not an empty
        // string.
        var bmp1:Bitmap
        var firstName = ""
         var lastName = ""
        var mobile = ""
        var mobile_work = ""
        var companyName = ""
        var email = ""
        var title = ""
        var street = ""
        var city = ""
        var state = ""
        var zipcode = ""
        var country = ""





        // Both flows strip brackets, dashes and spaces, e.g. "(555) 010-0123" becomes
        // "5550100123".
        if (!isEdit) {
             // Creating trims first and editing does not, but spaces are removed either way, so
             // ordinary input gives the same digits in both flows.
             mobile_work = edtMobile.getText().toString().trim { it <= ' ' }
                 mobile = mobile_work.replace("(","")
                     .replace(")","")
                     .replace("-","")
                         .replace(" ","")
        } else {
            mobile = edtMobile.text.toString().replace("(","").replace(")","").replace("-","").replace(" ","")
        }

        if (edtPersonname.text.toString().isNotEmpty())
            firstName = edtPersonname.getText().toString().trim { it <= ' ' }
        if (edtLastname.text.toString().isNotEmpty())
            lastName = edtLastname.getText().toString().trim { it <= ' ' }

        // The email is taken untrimmed, unlike the name fields.
        if (edtEmail.text.toString().isNotEmpty())
            email = edtEmail.getText().toString()

        // Text of exactly one space counts as blank and becomes one space; other text is trimmed,
        // e.g. ' Sales ' becomes 'Sales'.
        if (edtOrganisation.text.toString().isNotEmpty() && !edtOrganisation.text.toString().contentEquals(" "))
           companyName = edtOrganisation.getText().toString().trim { it <= ' ' }
        else
            companyName = " "

        if (edtDesignationProfile.text.toString().isNotEmpty() && !edtDesignationProfile.text.toString().contentEquals(" "))
            title = edtDesignationProfile.getText().toString().trim { it <= ' ' }
        else
            title = " "


        if (edtStreet.text.toString().isNotEmpty() && !edtStreet.text.toString().contentEquals(" "))
            street = edtStreet.getText().toString().trim { it <= ' ' }
        else
            street = " "

        if (edtCity.text.toString().isNotEmpty() && !edtCity.text.toString().contentEquals(" "))
            city = edtCity.getText().toString().trim { it <= ' ' }
        else
            city = " "

        if (edtState.text.toString().isNotEmpty() && !edtState.text.toString().contentEquals(" "))
            state = edtState.getText().toString().trim { it <= ' ' }
        else
            state = " "

        if (edtZip.text.toString().isNotEmpty() && !edtZip.text.toString().contentEquals(" "))
            zipcode = edtZip.getText().toString().trim { it <= ' ' }
        else
            zipcode = " "


        if (edtCountry.text.toString().isNotEmpty() && !edtCountry.text.toString().contentEquals(" "))
            country = edtCountry.getText().toString().trim { it <= ' ' }
        else
            country = " "


        // Values are read before validation, but nothing is saved unless it passes, so a failed
        // check leaves stored state unchanged.
        if (validation()) {
            // Edit mode skips the mobile checks in validation, so this is where an empty number is
            // caught in that flow.
            if (edtMobile.text.toString().isNotEmpty()) {

                // Flag and dial code are saved so getUserQRCodeInfo can restore them in edit mode.
                MyUtils.savePref(requireActivity(),resources.getString(R.string.MY_CountryFlag), strFlag)
                MyUtils.savePref(requireActivity() as Context, resources.getString(R.string.MY_CountryCode), edtCountryCode.getText().toString())


                // Only the fields set here go into the card: the cleaned mobile as the work number
                // plus name, email, organisation, title and primary address; the second emails,
                // second address, tel2 and websites are not passed.
                val vcard = VcardBuilder.Builder()
                    .setMob_work(mobile)
                    .setFirstName(firstName)
                    .setLastName(lastName)
                    .setEmail(email)
                    .setOrganization(companyName)
                    .setTitle(title)
                    .setStreet(street)
                    .setCity(city)
                    .setState(state)
                    .setZipcode(zipcode)
                    .setCountry(country)
                    .build()
                 // QRGen encodes the vCard text with its default size and settings.
                 bmp1 = QRCode.from(vcard).bitmap()

                lBitmap1=bmp1
                // Cuts 25 px from each edge, so width and height each lose 50, e.g. a 125x125
                // bitmap becomes 75x75 starting at (25,25); a side of 50 px or less gives
                // createBitmap a non-positive size and it throws.
                val topcutoff = 25
                val leftcutoff = 25

                // Cut the quiet zone border off the QR code
                lBitmap1 = Bitmap.createBitmap(bmp1, leftcutoff, topcutoff, lBitmap1.width - topcutoff - topcutoff, lBitmap1.height - leftcutoff - leftcutoff)

                storeBitmap()

                val db = db
                val myQRDetails = ContactDetails()
                myQRDetails.myQrMobileNo = mobile
                myQRDetails.myQrDetails = vcard
                // Adds a row; getUserQRCodeInfo later reads only the first row of the list.
                db?.insertMyQRDetails(myQRDetails)
                // Stores name and phone in preferences, then clears three of the form fields.
                storeUserQRCodeInfo(firstName, mobile)

                // changeFragment clears the back stack, so back does not return to this form.
                changeFragment(MyQRCodeFragment())

            } else {
                edtMobile.error = "Enter Mobile No"
                edtMobile.requestFocus()
            }
        }
    }

    // Validation
    fun validation(): Boolean {

        // Checks stop at the first failure, focusing and marking that field, and the method
        // returns true only when all pass; the mobile checks apply only when creating, and the
        // length counts raw characters, so '(555) 01' is 8 long and passes.
        if (!isEdit) {
            if (TextUtils.isEmpty(edtMobile.getText().toString())) {
                edtMobile.requestFocus()
                edtMobile.setError("Please Enter the MobileNo")
                return false
            } else if (edtMobile.getText().toString().length < 8) {
                edtMobile.requestFocus()
                edtMobile.setError("Please enter valid MobileNo")
                return false
            }
        }

        // Name checks run empty, then MyUtils.isStringEmpty, then length 3 to 29 on the untrimmed
        // text, so 'Al' fails and so does a 30-character name; the last name uses the same length
        // rule.
        if (TextUtils.isEmpty(edtPersonname.getText().toString())) {
            edtPersonname.requestFocus()
            edtPersonname.setError("Please Enter the first Name")

            return false
        } else if (MyUtils.isStringEmpty(edtPersonname.getText().toString())) {
            edtPersonname.requestFocus()
            edtPersonname.setError("Please Enter the first Name")
            return false

        } else if ((edtPersonname.getText().toString().length < 3) || (edtPersonname.getText().length >= 30)) {

            edtPersonname.requestFocus()
            edtPersonname.setError("Please enter valid first Name")
            return false
        } else if (MyUtils.isStringEmpty(edtLastname.getText().toString())) {
            edtLastname.requestFocus()
            edtLastname.setError("Please Enter the last Name")
            return false
        } else if ((edtLastname.getText().toString().length < 3) || (edtLastname.getText().length >= 30)) {

            edtLastname.requestFocus()
            edtLastname.setError("Please enter valid last Name")
            return false
        } else if (TextUtils.isEmpty(edtEmail.getText().toString())) {
            // Email must be non-empty and pass MyUtils.isValidEmailID, both failures showing the
            // same message.
            edtEmail.requestFocus()
            edtEmail.setError("Please enter a valid email")
            return false
        } else if (!MyUtils.isValidEmailID(edtEmail.getText().toString())) {
            edtEmail.requestFocus()
            edtEmail.setError("Please enter a valid email")
            return false
        } else if (TextUtils.isEmpty(edtCountryCode.getText().toString())) {
            // The dial code comes from the dialog or saved preferences; empty text fails here.
            edtCountryCode.requestFocus()
            edtCountryCode.setError("Please enter a valid Country code")
            return false
        }

        return true
    }

    // store user info of qr code created
    fun storeUserQRCodeInfo(name: String?, mobileNo: String) {

        // Applies the same character removal as generateQRCode, e.g. '555-0100' becomes '5550100',
        // so already cleaned input passes unchanged.
        val mobileNumber = mobileNo.replace("(","").replace(")","").replace("-","").replace(" ","")
        val myQRCode = requireActivity().getSharedPreferences("QRCODE_INFO", Context.MODE_PRIVATE)
        val editor = myQRCode.edit()
        editor.putString("name", name)
        editor.putString("phone", mobileNumber)

        // isInitialized guards the lateinit read, so the photo key keeps its earlier value when
        // photoUri was never set; onActivityResult writes that key on its own.
        if (this::photoUri.isInitialized) {
            editor.putString("photoUri", photoUri.toString())

        }

        // HomeMainActivity.init and clear run before commit, so the preference edits are written
        // after the fields are emptied.
        Toast.makeText(activity, "QR Code Updated", Toast.LENGTH_SHORT).show()
        (activity as? HomeMainActivity)?.init()
        clear()

        // commit writes synchronously and returns only when the preferences are stored.
        editor.commit()

    }

    companion object {

         /**
          * Any failure, such as a null activity or no focused view, is swallowed and the keyboard
          * simply stays.
          */
         fun hideSoftKeyboard(activity: Activity?) {
            try {
                val imm = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(activity.currentFocus!!.windowToken, 0)
            } catch (e: Exception) {
            }

        }

        /**
         * Returns true without checking below API 23 or when context is null; otherwise false at
         * the first permission not granted.
         */
        fun hasPermissions(context: Context?, vararg permissions: String?): Boolean {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null) {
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

        /** Create a File for saving an image  */
        private fun getOutputMediaFile(type: Int): File? {
            // To be safe, you should check that the SDCard is mounted
            // using Environment.getExternalStorageState() before doing this.

            val mediaStorageDir = File(
                Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES
                ), "image1.png"
            )

            // Create the storage directory if it does not exist
            if (!mediaStorageDir.exists()) {
                // The whole path held by mediaStorageDir is created when missing, and the method
                // returns null if that fails.
                if (!mediaStorageDir.mkdirs()) {
                    return null
                }
            }

            // Create a media file name
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
            // Only type 1 yields a file, named IMG_ plus a yyyyMMdd_HHmmss timestamp and .jpg
            // under that directory; any other type returns null.
            val mediaFile: File
            // 1 stands for an image
            if (type == 1) {
                mediaFile = File(
                    (mediaStorageDir.path + File.separator
                            + "IMG_" + timeStamp + ".jpg")
                )
            } else {
                return null
            }

            return mediaFile
        }
    }

    // check if more fields availble
    fun isMoreFiledsAvails(): Boolean {
        // True as soon as any of the ten secondary fields has text, checked in order, and false
        // only when all are empty; the work website counts as secondary here.
        return if (!TextUtils.isEmpty(edtEmail2.text.toString()))
            true
        else if (!TextUtils.isEmpty(edtEmail3.text.toString()))
            true
        else if (!TextUtils.isEmpty(edtTel2.text.toString()))
            true
        else if (!TextUtils.isEmpty(edtWebPersonal.text.toString()))
            true
        else if (!TextUtils.isEmpty(edtWebWork.text.toString()))
            true
        else if (!TextUtils.isEmpty(edtStreet2.text.toString()))
            true
        else if (!TextUtils.isEmpty(edtCity2.text.toString()))
            true
        else if (!TextUtils.isEmpty(edtState2.text.toString()))
            true
        else if (!TextUtils.isEmpty(edtZip2.text.toString()))
            true
        else TextUtils.isEmpty(edtCountry2.text.toString()).not()
    }

    fun storeBitmap() {
        // Saves the QR image as a Base64 JPEG string under the key bitmap in the Bitmap
        // preferences, replacing any previous value.
        val myQRCode = requireActivity().getSharedPreferences("Bitmap", Context.MODE_PRIVATE)
        val editor = myQRCode.edit()
        editor.putString("bitmap", BitMapToString(lBitmap1))
        editor.commit()

    }

    /**
     * Empties only name, mobile and email; every other field keeps its text.
     */
    fun clear() {
        edtPersonname.setText("")
        edtMobile.setText("")
        edtEmail.setText("")
    }

    /**
     * Builds a replace of the home container tagged qrFrag, pops every back-stack entry, then
     * commits, so the new fragment is the only one reachable; the !! throws on a null target.
     */
    fun changeFragment(targetFragment: androidx.fragment.app.Fragment?) {
        fragmentTransaction = requireFragmentManager()
            .beginTransaction()
        fragmentTransaction!!.replace(R.id.framelayout_home, targetFragment!!, "qrFrag")
        requireFragmentManager().popBackStack(
            null,
            FragmentManager.POP_BACK_STACK_INCLUSIVE
        )
        fragmentTransaction!!.commit()
    }

    fun BitMapToString(bitmap: Bitmap?): String {
        val baos = ByteArrayOutputStream()
        // JPEG at quality 100 still recompresses the image and drops any alpha channel.
        bitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, baos)
        val b = baos.toByteArray()
        // Base64.DEFAULT wraps the output with line breaks, so readers must decode with a mode
        // that accepts them.
        val temp = Base64.encodeToString(b, Base64.DEFAULT)
        return temp
    }



    /**
     * Shows a two-item chooser whose item text decides the branch; any exception while building or
     * showing the dialog is swallowed.
     */
    private fun openImage() {
        try{
            val options = arrayOf<CharSequence>("Camera", "Gallery")
             val builder = android.app.AlertDialog.Builder(requireActivity().window.context)
            builder.setTitle("Choose Option")
            builder.setItems(options) { dialog, item ->
                if (options[item] == "Camera") {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        try {
                            // Calls StrictMode's disableDeathOnFileUriExposure by reflection on
                            // API 24 and later so file URIs can travel in intents; a failure is
                            // only logged.
                            val m = StrictMode::class.java.getMethod("disableDeathOnFileUriExposure")
                            m.invoke(null)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                    captureImage()

                } else if (options[item] == "Gallery") {

                    val gallery = Intent(
                            Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                    )
                    // Flags are set on the pick intent, which is then wrapped in a chooser and
                    // sent with REQ_SOURCE_CHOOSER.
                    gallery.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    gallery.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
                    startActivityForResult(
                            Intent.createChooser(
                                    gallery,
                                    "Select Picture"
                            ), REQ_SOURCE_CHOOSER
                    )
                }
            }
            val dialog: android.app.AlertDialog? = builder.create()
            dialog?.show()

        }
        catch ( ex:Exception){

        }
    }

    /**
     * Wraps getOutputMediaFile's result in a file URI.
     */
    fun getOutputMediaFileUri(type: Int): Uri {
        return Uri.fromFile((getOutputMediaFile(type)))
    }

    /**
     * Declared lateinit; storeUserQRCodeInfo checks isInitialized before reading it.
     */
    lateinit var photoUri: Uri
    /**
     * FileProvider content URI of the camera output; onActivityResult reads EXIF through it below
     * API 29 and always loads the bitmap from it.
     */
    private var fileUri: Uri? = null
    /**
     * Runs only when some camera activity resolves the intent: creates a temp file, exposes it
     * through the app's FileProvider authority and asks the camera to write there, with the result
     * returning under REQ_TAKE_PICTURE.
     */
    private fun captureImage() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (takePictureIntent.resolveActivity(requireActivity().packageManager) != null) {
                val photoFile: File? = try {
                    createImageFile()

                } catch (ex: IOException) {

                    null
                }
                fPhotoFile = photoFile!!
               fileUri = FileProvider.getUriForFile(requireContext(),"com.norrolio.reachmePlus.vcard.provider",
                    fPhotoFile)
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri)
                startActivityForResult(takePictureIntent, REQ_TAKE_PICTURE)

        }

    }

    /**
     * createTempFile inserts generated digits between prefix and suffix, giving names like JPEG_
     * plus the timestamp, an underscore, the digits and .jpg in the app-specific Pictures
     * directory.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val  timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        // The !! throws when external storage is unavailable and the directory comes back null.
        val storageDir = requireContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
            val image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",  /* suffix */
                storageDir /* directory */
            )

        // Save a file: path for use with ACTION_VIEW intents
         currentPhotoPath = image.absolutePath

        return image
    }


    /**
     * Third request code handled by onActivityResult; that branch only reads data.extras.
     */
    val PIC_CROP = 1
    /**
     * Handles the camera result by reading EXIF orientation and rotating the ImageView, and the
     * gallery result by loading the picked image and saving its file path; any exception in either
     * branch is only logged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            if (requestCode == REQ_TAKE_PICTURE) {
            // Stays NORMAL when no EXIF reader is made, which happens below API 24 on the stream
            // path.
            var orientation = ExifInterface.ORIENTATION_NORMAL
                var ei: ExifInterface? = null
                // API 29 and later read EXIF from the File; older versions go through the content
                // URI, and the stream constructor exists only from API 24.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q){
                    ei = ExifInterface(fPhotoFile)

                }
                else{
                    val contentResolver = requireContext().contentResolver
                    val inputStream: InputStream? = contentResolver.openInputStream(fileUri!!)
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N){
                        ei = ExifInterface(inputStream!!)
                    }
                    inputStream?.close()
                }
             if (ei!=null){
                 // A missing tag yields UNDEFINED, which the when ignores, leaving the view's
                 // earlier rotation in place.
                 orientation  = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                     ExifInterface.ORIENTATION_UNDEFINED )
             }

                // The view is rotated, not the bitmap, e.g. ROTATE_90 turns the ImageView 90
                // degrees clockwise.
                when (orientation) {
                    ExifInterface.ORIENTATION_ROTATE_90 ->
                        img_profile.setRotation(90f)
                    ExifInterface.ORIENTATION_ROTATE_180 ->
                        img_profile.setRotation(180f)
                    ExifInterface.ORIENTATION_ROTATE_270 -> img_profile.setRotation(270f)
                    ExifInterface.ORIENTATION_NORMAL -> img_profile.setRotation(0f)
                    else -> {
                    }
                }

             // The saved value is the FileProvider URI, which getUserQRCodeInfo later passes to
             // setImageURI.
             val rotateBitmap = MediaStore.Images.Media.getBitmap(requireContext().contentResolver, fileUri)

                if(rotateBitmap!= null) {
                    val myQRCode = requireActivity().getSharedPreferences("QRCODE_INFO", Context.MODE_PRIVATE)
                    val editor: SharedPreferences.Editor = myQRCode.edit()
                    editor.putString("photoUri", fileUri.toString())
                    img_profile.setImageBitmap(rotateBitmap)
                    editor.commit()
                }

            }

                else if (requestCode == REQ_SOURCE_CHOOSER) {
                    // Clears any rotation left over from an earlier camera photo.
                    img_profile.setRotation(0f)


                    // The !! throws when the picker returns no intent, as when the user backs out,
                    // and the catch logs it.
                    val selectedImage: Uri? = data!!.data
                    var bitmapImage = MediaStore.Images.Media.getBitmap(requireActivity().contentResolver, selectedImage)

                    val uri = data.data
                    val uriString = uri.toString()
                    val myFile = File(uriString)
                    myFile.getAbsolutePath()
                    var displayName: String? = null

                    // displayName comes from OpenableColumns for content URIs or from the last
                    // path segment for file URIs.
                    if (uriString.startsWith("content://")) {
                        var cursor: Cursor? = null
                        try {
                            cursor = requireActivity().contentResolver.query(
                                uri!!,
                                null,
                                null,
                                null,
                                null
                            )
                            if (cursor != null && cursor.moveToFirst()) {
                                displayName =
                                    cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME))
                            }
                        } finally {
                            cursor!!.close()
                        }
                    } else if (uriString.startsWith("file://")) {
                        displayName = myFile.getName()
                    }

                    // The stored value is the file path from uCrop's FileUtils.getPath parsed as a
                    // Uri, not the content URI the picker returned.
                    val resultUri = Uri.parse(
                        FileUtils.getPath(
                            activity,
                            data.data
                        )
                    )

                    // Saved only when the bitmap loaded; commit writes the photo key that
                    // getUserQRCodeInfo reads.
                    if(bitmapImage != null) {
                        val myQRCode = requireActivity().getSharedPreferences("QRCODE_INFO", Context.MODE_PRIVATE)
                        val editor: SharedPreferences.Editor = myQRCode.edit()
                        if (resultUri != null) {
                            editor.putString("photoUri", resultUri.toString())
                            img_profile.setImageURI(resultUri)
                        }
                        editor.commit()
                    }
            }

            else if ((requestCode == PIC_CROP) && (data != null)) {
                data.extras

            }

        }
        catch (ex:Exception){
            ex.printStackTrace()
        }
    }

    /**
     * The empty body replaces the base implementation, so the menu is left as it is.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
    }

    /**
     * Shows a non-cancelable progress dialog and sends an ISD request with the device's ANDROID_ID
     * and the current form text; an exception before enqueue is logged and the dialog stays shown.
     */
    private fun getCountryCodeDetails() {
        try {
            val progressDialog = ProgressDialog(activity)
            progressDialog.setCancelable(false)
            progressDialog.setMessage("Please Wait...")
            progressDialog.setCancelable(false)
            progressDialog.show()
            // Needs mcontext, which onCreateView sets before init calls this method.
            var deviceId = Settings.Secure.getString(
                mcontext!!.contentResolver,
                Settings.Secure.ANDROID_ID
            );
            val retrofit = ApiClient.newClient(
                requireActivity() as Activity
            )
            val apiInterface: ApiInterface = retrofit!!.create(ApiInterface::class.java)
            val request = ForceUpdateReq()

            request.mode = "ISD"
            request.deviceid = deviceId
            request.devicetype = "android"
            request.mobile = edtMobile.text.toString()
            // Built from the first-name field twice and the mobile, e.g. name X and mobile 5550100
            // give '{X X} {5550100}'.
            request.sender = "{"+edtPersonname.text.toString()+" "+edtPersonname.text.toString()+"}"+" {"+edtMobile.text +"}"
            val commonResponseCall =
                apiInterface.getCountryCode(request)


            // Retrofit's enqueue runs the call in the background and delivers the result to
            // GetCountryCodeDetailsCallback, which gets the dialog and this fragment.
            commonResponseCall.enqueue(GetCountryCodeDetailsCallback(progressDialog, this))

        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }


    /**
     * Builds a searchable list of countryArrayList in a custom dialog; choosing a row sets the
     * dial code, keeps the flag URL in strFlag and loads it into flag, then dismisses.
     */
    private fun countryDialog() {
        try {
            val mbuilder: androidx.appcompat.app.AlertDialog.Builder = androidx.appcompat.app.AlertDialog.Builder(
                mcontext!!, R.style.CustomDialogs
            );
            val dialogview: View =
                LayoutInflater.from(mcontext).inflate(R.layout.country_code_dialog, null);
            mbuilder.setView(dialogview)
            alertDialog = mbuilder.create()
            val search: SearchView =
                dialogview.findViewById(R.id.search);
            search.queryHint = "Select Country"
            val recycler: RecyclerView =
                dialogview.findViewById(R.id.recycler);
            val close_tv: TextView =
                dialogview.findViewById(R.id.close_tv);
            val txt_Nocountry: TextView =
                dialogview.findViewById(R.id.txt_Nocountry);
            // Expands the search view at once so the query field is ready without a tap.
            search.onActionViewExpanded()
            search.isIconified = false
            recycler.layoutManager = LinearLayoutManager(
                mcontext,
                LinearLayoutManager.VERTICAL,
                false
            )
            recycler.setHasFixedSize(true)
            // The adapter receives the empty-state text and the list so it can switch between them
            // as the filter narrows.
            val citizenshipcountry_adapter =
                CountrySpinnerAdapter(requireActivity(), countryArrayList!!, txt_Nocountry, recycler)
            recycler.adapter = citizenshipcountry_adapter
            recycler.smoothScrollToPosition(0)
            search.setOnQueryTextListener(object : SearchView.OnQueryTextListener {


                override fun onQueryTextSubmit(query: String): Boolean {
                    return false
                }

                override fun onQueryTextChange(newText: String): Boolean {
                    // Filtering is skipped while the list is empty; returning false leaves the
                    // SearchView's default handling in place.
                    if (!countryArrayList!!.isEmpty())
                        citizenshipcountry_adapter.getFilter().filter(newText)
                    return false
                }
            })

            citizenshipcountry_adapter.setOnClickListener(object :
                CountrySpinnerAdapter.CountryListDataClick {
                override fun onCountryClick(
                    isd: String?,
                    Countryname: String?,
                    iso: String?,
                    urlflag: String?
                ) {
                    // isd is written as given, and validation later only checks that this text is
                    // non-empty.
                    edtCountryCode.text = isd
                    alertDialog!!.dismiss()
                    strFlag = urlflag
                    Glide.with(activity).load(urlflag).into(flag)
                }

            })
            close_tv.setOnClickListener(View.OnClickListener { alertDialog!!.dismiss() })
            recycler.scrollToPosition(0)
            // The builder setting comes after create, so only the next line decides whether the
            // dialog can be cancelled.
            mbuilder.setCancelable(false);
            alertDialog!!.setCancelable(true)
            alertDialog!!.show()

        } catch (e: Exception) {
            // The message is read and dropped, so a failure just leaves no dialog on screen.
            e.message


        }
    }

    /**
     * Runs the profile read getter from doInBackground and always returns null.
     */
    inner class MyAsyncTask : AsyncTask<String, String, String>() {


        override fun doInBackground(vararg strings: String): String? {
            infoFromAccountsFirstTime
            return null
        }
    }


}
