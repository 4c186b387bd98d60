/*
 * Edits and saves the user's own contact card. On open it loads the stored vCard from the
 * database, and the country and photo settings from shared preferences, into the form. The user
 * can pick a dialling country from a searchable dialog and a profile photo from the camera or the
 * gallery. On save, isValid() runs, then generateQRCode(), which runs validation() again and
 * builds vCard text from the fields. That text becomes a QR bitmap kept as Base64 in the "Bitmap"
 * preferences, a database row, and name, phone and photo entries in "QRCODE_INFO". onCreate must
 * load the country list before getUserQRCodeInfo(), which matches a saved dialling code against
 * it, and photo results return through onActivityResult keyed by the two request codes.
 */
package com.norrolio.reachmePlus.vcard.Activities

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.PictureDrawable
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindView
import butterknife.ButterKnife
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.model.StreamEncoder
import com.bumptech.glide.load.resource.file.FileToStreamDecoder
import com.caverock.androidsvg.SVG
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.norrolio.reachmePlus.vcard.Adapter.CountrySpinnerAdapter
import com.norrolio.reachmePlus.vcard.Model.ContactDetails
import com.norrolio.reachmePlus.vcard.Model.CountriesCodeResponse
import com.norrolio.reachmePlus.vcard.R
import com.norrolio.reachmePlus.vcard.Utility.MyUtils
import com.norrolio.reachmePlus.vcard.Utility.SvgDecoder
import com.norrolio.reachmePlus.vcard.Utility.SvgDrawableTranscoder
import com.norrolio.reachmePlus.vcard.Utility.SvgSoftwareLayerSetter
import com.norrolio.reachmePlus.vcard.Utility.Utils
import com.norrolio.reachmePlus.vcard.Utility.VcardBuilder
import com.norrolio.reachmePlus.vcard.database.DatabaseHelper
import com.yalantis.ucrop.util.FileUtils
import de.hdodenhof.circleimageview.CircleImageView
import ezvcard.Ezvcard
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import net.glxn.qrgen.android.QRCode

class MyProfileActivity : AppCompatActivity() {

    var databaseHelper: DatabaseHelper? = null
    @BindView(R.id.edt_mobile)
    lateinit var edtMobile: EditText
    @BindView(R.id.edt_personname)
    lateinit var edtPersonname: EditText
    @BindView(R.id.edt_email)
    lateinit var edtEmail: EditText
    @BindView(R.id.edt_country)
    lateinit var edtCountry: EditText
    @BindView(R.id.flag)
    lateinit var flag: ImageView
    /**
     * Content URI given to the camera app as its output target in captureImage(); onActivityResult
     * decodes the captured photo back from this same URI.
     */
    private var fileUri:Uri? = null
    @BindView(R.id.edtCountryCode)
    lateinit var edtCountryCode: TextView
    @BindView(R.id.floatingActionButton)
    lateinit var floatingActionButton: ImageView
    /**
     * Created in onCreate before getUserQRCodeInfo() reads from it; generateQRCode() inserts the
     * new card through it.
     */
    private var db: DatabaseHelper? = null
    @BindView(R.id.layout_save)
    lateinit var layoutSave:TextView
    /**
     * QR bitmap from the latest save; storeBitmap() serialises whatever this holds, so it must be
     * set first.
     */
    var lBitmap1: Bitmap? = null
    var jsonString = ""
    var commingFrom = ""
    /**
     * Gallery image decoded in onActivityResult and shown in the profile view.
     */
    var mBitmap: Bitmap? = null
    @BindView(R.id.img_account_profile)
    lateinit var imgAccountProfile: CircleImageView
    /**
     * Photo chosen in this session by camera or gallery; while it stays null,
     * storeUserQRCodeInfo() leaves any earlier "photoUri" value in place.
     */
    var selectedImageUri: Uri? = null
    /**
     * Request code passed with the camera permission request.
     */
    var PERMISSION_ALL = 1
    @BindView(R.id.edt_street)
    lateinit var edtStreet:EditText
    @BindView(R.id.edt_city)
    lateinit var edtCity:EditText
    @BindView(R.id.edt_state)
    lateinit var edtState:EditText
    @BindView(R.id.edt_zip)
    lateinit var edtZip:EditText
    @BindView(R.id.edt_organisation)
    lateinit var edtOrganisation:EditText
    @BindView(R.id.edt_designation_profile)
    lateinit var edtDesignationProfile:EditText
    @BindView(R.id.back_relative)
    lateinit var back_relative:RelativeLayout
    @BindView(R.id.linear_flag)
    lateinit var linear_flag:LinearLayout
    /**
     * Country dialog built by countryDialog(); its country click and close listeners dismiss it
     * through this field.
     */
    var alertDialog: AlertDialog? = null
    @BindView(R.id.edtAddNote)
    lateinit var edtAddNote:EditText
    /**
     * Request codes compared in onActivityResult to tell a camera result from a gallery result.
     */
    var REQ_TAKE_PICTURE = 7459
    var REQ_SOURCE_CHOOSER = 7460
    /**
     * Starts empty and is replaced in getCountryCodeDetails() by the list parsed from the
     * "countryArrayList" preference; the dialog, the flag lookups and ongetFlag() all read it.
     */
    var countryArrayList: ArrayList<CountriesCodeResponse.Country>? = java.util.ArrayList()

    /**
     * Flag image address of the chosen country; saved under MY_CountryFlag on save, and on the
     * next open an address containing ".svg" sends it through the SVG loading path.
     */
    var strFlag: String? = null
    @BindView(R.id.edt_lastname)
    lateinit var edtLastname:EditText
    /**
     * Order matters here: views are bound, the database opened and the country list loaded before
     * getUserQRCodeInfo() fills the form from them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The no-title feature must be requested before setContentView, which the framework
        // enforces by throwing if the content is already set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        this.window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.my_profile_activity)
        // Fills every @BindView lateinit field; touching any of them before this call throws
        // UninitializedPropertyAccessException.
        ButterKnife.bind(this)
        db= DatabaseHelper(this)
        getCountryCodeDetails()
        linear_flag!!.setOnClickListener { countryDialog() }
        getUserQRCodeInfo()

        // Both the camera and gallery choices sit behind the camera permission; the chooser opens
        // only when that permission is already held at tap time, otherwise this tap only issues
        // the request.
        imgAccountProfile.setOnClickListener {
            val PERMISSIONS = arrayOf(
                Manifest.permission.CAMERA
            )

            if (hasPermissions(this@MyProfileActivity, *PERMISSIONS)) {
                openImage()
            } else {
                ActivityCompat.requestPermissions(
                    this@MyProfileActivity,
                    PERMISSIONS,
                    PERMISSION_ALL
                )
            }
        }


        // isValid() gives toast feedback first; generateQRCode() then repeats the checks through
        // validation(), which marks the failing field inline.
        layoutSave.setOnClickListener {
            if (isValid()) {
                generateQRCode()
                MyUtils.hideSoftKeyboard(this@MyProfileActivity)
            }

        }
        back_relative.setOnClickListener{
            finish()
        }
    }

    /**
     * Checks fields in a fixed order and stops at the first failure, focusing that field and
     * setting its inline error; true only when every check passes. Names must be 3 to 29
     * characters, so "Al" fails and so does a 30-character name. The mobile number needs at least
     * 6 untrimmed characters, but isValid() already demands 8 trimmed ones before this runs on
     * save. The country error is shown on the name field because the code view is filled only from
     * the dialog.
     */
    fun validation(): Boolean {
        if (TextUtils.isEmpty(edtMobile.getText().toString())) {
            edtMobile.requestFocus()
            edtMobile!!.error = "Please Enter the MobileNo"
            return false
        } else if (edtMobile.getText().toString().length < 6) {
            edtMobile.requestFocus()
            edtMobile!!.error = "Please enter valid MobileNo"
            return false
        } else if (TextUtils.isEmpty(edtPersonname!!.getText().toString())) {
            edtPersonname!!.requestFocus()
            edtPersonname!!.error = "Please Enter the first Name"
            return false
        } else if (MyUtils.isStringEmpty(edtPersonname!!.getText().toString())) {
            edtPersonname!!.requestFocus()
            edtPersonname!!.error = "Please Enter the first Name"
            return false
        } else if (edtPersonname!!.getText().toString().length < 3 || edtPersonname!!.getText().toString().length >= 30) {
            edtPersonname!!.requestFocus()
            edtPersonname!!.error = "Please enter valid first Name"
            return false

        }
        else if(MyUtils.isStringEmpty(edtLastname!!.getText().toString())){
            edtLastname!!.requestFocus()
            edtLastname!!.error = "Please Enter the last Name"
            return false
        }
        else if(edtLastname!!.getText().toString().length < 3 || edtLastname!!.getText().toString().length >= 30){
            edtLastname!!.requestFocus()
            edtLastname!!.error = "Please enter valid last Name"
            return false
        }
        else if (TextUtils.isEmpty(edtEmail!!.getText().toString())){
            edtEmail!!.requestFocus()
            edtEmail!!.error = "Please enter a valid email"
            return false
        } else if (!MyUtils.isValidEmailID(edtEmail.getText().toString())) {
            edtEmail!!.requestFocus()
            edtEmail!!.error = "Please enter a valid email"
            return false
        } else if (TextUtils.isEmpty(edtCountryCode!!.getText().toString())) {
            edtCountry.requestFocus()
            edtCountry!!.error = "Please enter a valid Country code"
            return false
        }
        return true
    }

    /**
     * Each filled field is disabled as soon as it is read, after validation() has passed.
     */
    fun generateQRCode() {

        // Required values start empty and are filled only from non-empty fields; validation()
        // below guarantees those fields have text.
        var firstName: String = ""
        var lastName: String = ""
        var email: String = ""
        // Keeps digits only, e.g. "(012) 345-678" becomes "012345678"; this digit string goes into
        // the vCard, the database row and the preferences.
        var primaryMobile: String = edtMobile.text.toString().replace("[^0-9]".toRegex(), "")
        // Optional fields fall back to a single space when left blank
        var organisation: String = " "
        var designation: String = " "
        var officeStreet: String = " "
        var officeCity: String = " "
        var officeState: String = " "
        var officeZip: String = " "
        var officeCountry: String = " "

        // Runs before any field is read, so a failing form returns with no field disabled.
        if (!validation()) return
        if (edtPersonname.getText().toString().isNotEmpty()) {
            firstName = edtPersonname.getText().toString().trim()
            edtPersonname.isEnabled = false
        }
        if(edtLastname.getText().toString().isNotEmpty()){
            lastName = edtLastname.getText().toString().trim()
            edtLastname.isEnabled = false
        }
        if(edtEmail.getText().toString().isNotEmpty()){
            email = edtEmail.getText().toString()
            edtEmail.isEnabled = false
        }
        // Optional fields are taken only when non-empty and not exactly one space; "  Acme " is
        // stored as "Acme", while two spaces pass both tests and trim to "".
        if (edtOrganisation.getText().toString().isNotEmpty()) {
            if (!edtOrganisation.getText().toString().contentEquals(" ")) {
                organisation = (edtOrganisation.getText().toString()).trim()
                edtOrganisation.isEnabled = false
            }
        }
        if (edtDesignationProfile.getText().toString().isNotEmpty()) {
            if (!edtDesignationProfile.getText().toString().contentEquals(" ")) {
                designation = (edtDesignationProfile.getText().toString()).trim()
                edtDesignationProfile.isEnabled = false
            }
        }
        if (edtStreet.getText().toString().isNotEmpty() ) {
            if(!edtStreet.getText().toString().contentEquals(" ")) {
                officeStreet = (edtStreet.getText().toString()).trim()
                edtStreet.isEnabled = false
            }
        }
        if (edtCity.getText().toString().isNotEmpty()) {
            if (!edtCity.getText().toString().contentEquals(" ")) {
                officeCity = (edtCity.getText().toString()).trim()
                edtCity.isEnabled = false
            }
        }
        if (edtState.getText().toString().isNotEmpty()) {
            if (!edtState.getText().toString().contentEquals(" ")) {
                officeState = (edtState.getText().toString()).trim()
                edtState.isEnabled = false
            }
        }
        if (edtZip.getText().toString().isNotEmpty()) {
            if (!edtZip.getText().toString().contentEquals(" ")) {
                officeZip = (edtZip.getText().toString()).trim()
                edtZip.isEnabled = false
            }
        }
        if (edtCountry.getText().toString().isNotEmpty()) {
            if (!edtCountry.getText().toString().contentEquals(" ")) {
                officeCountry = (edtCountry.getText().toString()).trim()
                edtCountry.isEnabled = false
            }
        }
        // Fields were only disabled, not changed, since the check above, so this repeats that
        // result.
        if (validation()) {
                // These three preferences are what getUserQRCodeInfo() restores the flag, dialling
                // code and country name from on the next open.
                MyUtils.savePref(this, resources.getString(R.string.MY_CountryFlag), strFlag)
                MyUtils.savePref(this, resources.getString(R.string.MY_CountryCode), edtCountryCode!!.text.toString())
                MyUtils.savePref(this, resources.getString(R.string.MY_CountryName),edtCountry!!.text.toString())
                if (!TextUtils.isEmpty(edtMobile.getText().toString())) {
                    // The work mobile joins the dialling code and digits with a space, e.g. "+44"
                    // and "7700900123" give "+44 7700900123"; the built vCard text is both the QR
                    // content and the stored row.
                    val vCardBuilder = VcardBuilder.Builder()
                        .setMob_work(edtCountryCode!!.text.toString() + " " + primaryMobile)
                        .setFirstName(firstName)
                        .setLastName(lastName)
                        .setEmail(email)
                        .setOrganization(organisation)
                        .setTitle(designation)
                        .setStreet(officeStreet)
                        .setCity(officeCity)
                        .setState(officeState)
                        .setZipcode(officeZip)
                        .setCountry(officeCountry)
                        .build()
                    // QRGen renders the vCard text as a 350 by 350 bitmap.
                    lBitmap1 = QRCode.from(vCardBuilder).withSize(350, 350).bitmap()
                    val topcutoff = 0
                    val bottomcutoff = 0
                    val leftcutoff = 0
                    val rightcutoff = 0
                    // With every cutoff 0 and a square 350 by 350 source, the crop below starts at
                    // (0, 0) and spans 350 by 350, so the whole image is kept.
                    var width = lBitmap1!!.height - topcutoff - bottomcutoff
                    var height = lBitmap1!!.width - leftcutoff - rightcutoff
                    lBitmap1 = Bitmap.createBitmap(lBitmap1!!, leftcutoff, topcutoff, height, width)
                    // Must follow the crop because it serialises the current lBitmap1.
                    storeBitmap()

                    // Row holds the digits-only mobile and the vCard text; getUserQRCodeInfo()
                    // parses the first row of this table on the next open.
                    var myQrDetails = ContactDetails()
                    myQrDetails.myQrMobileNo = "$primaryMobile"
                    myQrDetails.myQrDetails = vCardBuilder
                    db!!.insertMyQRDetails(myQrDetails)

                    storeUserQRCodeInfo(
                        firstName,
                        primaryMobile
                    )
                        // finishAffinity() closes this activity and those below it in the task, so
                        // back from HomeMainActivity does not return to the form.
                        val intent = Intent(this, HomeMainActivity::class.java)
                        startActivity(intent)
                        finishAffinity()
                } else {
                    edtMobile.setError("Enter Mobile No")
                    edtMobile.requestFocus()
                }

        }

    }
    /**
     * Strips parentheses, hyphens and spaces, e.g. "(012) 345-678" becomes "012345678"; the caller
     * already passes digits only, so then nothing changes. "photoUri" is written only when a photo
     * was chosen, and the name, mobile and email fields are cleared before commit() writes
     * synchronously.
     */
    fun storeUserQRCodeInfo(name: String?, mobileNo: String) {
        var mobileNo: String = mobileNo.replace("(", "")
        mobileNo = mobileNo.replace(")", "")
        mobileNo = mobileNo.replace("-", "")
        mobileNo = mobileNo.replace(" ", "")
        val shared = getSharedPreferences("QRCODE_INFO", MODE_PRIVATE)
        val editor = shared.edit()
        editor.putString("name", name)
        editor.putString("phone", mobileNo)
        if (selectedImageUri != null) {
            editor.putString("photoUri", selectedImageUri.toString())
        }
        Toast.makeText(this, "QR Code Updated", Toast.LENGTH_SHORT).show()
        clear()
        editor.commit()
    }

    /**
     * Empties only the name, mobile and email fields; the others keep their text.
     */
    fun clear() {
        edtPersonname.setText("")
        edtMobile.setText("")
        edtEmail.setText("")
    }
    /**
     * Encodes as lossless-quality WebP and then Base64 with DEFAULT flags, which wraps the output
     * in lines; a null bitmap throws at the !! before anything is written.
     */
    fun BitMapToString(bitmap: Bitmap?): String {
        val baos = ByteArrayOutputStream()
        bitmap!!.compress(Bitmap.CompressFormat.WEBP, 100, baos)
        val b = baos.toByteArray()
        return Base64.encodeToString(b, Base64.DEFAULT)
    }

    /**
     * Overwrites the single "bitmap" entry in the "Bitmap" preferences with the encoded current QR
     * image, synchronously through commit().
     */
    fun storeBitmap(){
        val b = getSharedPreferences("Bitmap", MODE_PRIVATE).edit()
        b.putString("bitmap",BitMapToString(lBitmap1))
        b.commit()
    }
    /**
     * Toast-based first check on trimmed values, stopping at the first failure. The mobile needs
     * at least 8 characters after trimming, so " 1234567 " (7) fails. Email is tested for
     * emptiness untrimmed, then by MyUtils.isValidEmailID.
     */
    fun isValid(): Boolean {
        if (edtMobile.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, "Enter Mobile No", Toast.LENGTH_SHORT).show()
            return false
        } else if (edtMobile.getText().toString().trim().length<8) {
            Toast.makeText(this, "Please enter valid MobileNo", Toast.LENGTH_SHORT).show()
            return false
        }else if (edtPersonname!!.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, "Enter First Name", Toast.LENGTH_SHORT).show()
            return false
        }
        else if (edtLastname!!.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, "Enter Last Name", Toast.LENGTH_SHORT).show()
            return false
        }
        else if (edtEmail!!.getText().toString().isEmpty()){
            Toast.makeText(this, "Enter email.", Toast.LENGTH_SHORT).show()
            return false
        }
        else if (!MyUtils.isValidEmailID(edtEmail.getText().toString())) {
            Utils.showToast(this, "enter valid email")
            return false;
        }
        return true
    }

    /**
     * Fills the form from the first stored database row parsed with ez-vcard, so a row with
     * parseable vCard text must exist when onCreate calls this, or the indexing throws. The saved
     * flag, code and name come back from MyUtils preferences. Then the "country_code" value from
     * "QRCODE_INFO" is matched against the country list.
     */
    fun getUserQRCodeInfo() {
        val myDetails = db!!.myQrDetails
        val myVcardDetails = Ezvcard.parse(myDetails[0].myQrDetails).first()

        val shared = getSharedPreferences("QRCODE_INFO", MODE_PRIVATE)
        val photoUri = shared.getString("photoUri", "")
        val countryCode = shared.getString("country_code", "")
        // substring(0) returns the whole string, so the stored digits are shown as saved.
        var mobileNo = myDetails[0].myQrMobileNo!!
        mobileNo = mobileNo.substring(0)
        // getPref is given "" as its default, and a flag address containing ".svg" chooses the SVG
        // pipeline over plain Glide loading.
        if (MyUtils.getPref(this, resources.getString(R.string.MY_CountryFlag), "")!=null) {
            if (MyUtils.getPref(
                    this,
                    resources.getString(R.string.MY_CountryFlag),
                    ""
                ).contains(".svg")) {
                strFlag =
                    MyUtils.getPref(this, resources.getString(R.string.MY_CountryFlag), "")
                // SVG pipeline: the URI stream is decoded by SvgDecoder into an SVG, transcoded to
                // a PictureDrawable for the ImageView, and disk caching is turned off for this
                // request.
                val requestBuilder = Glide.with(this)
                    .using(Glide.buildStreamModelLoader(Uri::class.java, this), InputStream::class.java)
                    .from(Uri::class.java)
                    .`as`(SVG::class.java)
                    .transcode(SvgDrawableTranscoder(), PictureDrawable::class.java)
                    .sourceEncoder(StreamEncoder())
                    .cacheDecoder(FileToStreamDecoder(SvgDecoder()))
                    .decoder(SvgDecoder())
                    .listener(SvgSoftwareLayerSetter())
                requestBuilder
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .load(
                        Uri.parse(
                            MyUtils.getPref(
                                this,
                                resources.getString(R.string.MY_CountryFlag),
                                ""
                            )
                        )
                    )
                    .into(flag);
            } else {
                strFlag =
                    MyUtils.getPref(this, resources.getString(R.string.MY_CountryFlag), "")
                Glide.with(this).load(
                    MyUtils.getPref(
                        this,
                        resources.getString(R.string.MY_CountryFlag),
                        ""
                    )
                ).into(flag)
            }
            // Restores the code and country name saved by generateQRCode(); the lookup below can
            // replace both.
            edtCountryCode!!.text = MyUtils.getPref(this,
                resources.getString(R.string.MY_CountryCode), "")
            edtCountry!!.setText(MyUtils.getPref(this, resources.getString(
                R.string.MY_CountryName), ""))

        }

        // Compares each dialling code with the saved code minus any "+", e.g. "+91" is tested as
        // "91"; the loop does not stop, so the last matching country sets the flag and name.
        for (a in countryArrayList!!.indices) {
            if (countryArrayList!![a].iSD.equals(countryCode!!.replace("+",""))) {
                strFlag = countryArrayList!![a].flag
                Glide.with(this)
                    .load(strFlag)
                    .into(flag)
                edtCountry.setText(countryArrayList!![a].name)
            }
        }
        // Replaces the code restored from MY_CountryCode with the "QRCODE_INFO" value, which
        // defaults to "".
        edtCountryCode.setText(countryCode)
        edtMobile.setText(mobileNo)
        // Name and email fields are locked once the stored card has them, so the save cannot
        // change them.
        if (myVcardDetails.structuredNames.size > 0) {
            edtPersonname.setText(myVcardDetails.structuredNames[0].given.trim())
            edtLastname.setText((myVcardDetails.structuredNames[0].family.trim()))
            edtPersonname.isEnabled = false
            edtLastname.isEnabled = false
        }
        if (myVcardDetails.emails.size > 0) {
            val email = (myVcardDetails.emails[0].value as String).trim()
            if (email != null) {
                edtEmail.setText(email)
                edtEmail.isEnabled = false
            }
        }
        // Each address part is applied only when the card has it, so missing parts leave their
        // fields as laid out.
        if (myVcardDetails.addresses.size > 0) {
            val street = myVcardDetails.addresses[0].streetAddressFull
            val city = myVcardDetails.addresses[0].locality
            val state = myVcardDetails.addresses[0].region
            val zipcode = myVcardDetails.addresses[0].postalCode
            if (street != null) {
                edtStreet.setText(street.trim())
            }
            if (city != null) {
                edtCity.setText(city.trim())
            }
            if (state != null) {
                edtState.setText(state.trim())
            }
            if (zipcode != null) {
                edtZip.setText(zipcode.trim())
            }
            if (edtCountry.text.toString() == null) {
                if (edtCountryCode.text.toString() != null) {
                    ongetFlag(edtCountryCode.text.toString())
                }
            }
        }
        // Takes only the first value of the first organisation; a card with the property but no
        // values leaves the field untouched.
        if (myVcardDetails.organizations.size > 0) {
            var organisation: String? = null
            if (myVcardDetails.organizations[0].values.size > 0) {
               organisation = (myVcardDetails.organizations[0].values[0] as String).trim()
            }
            if (organisation != null) {
                edtOrganisation.setText(organisation)
            }
        }

        if (myVcardDetails.titles.size > 0) {

            var desgnation = (myVcardDetails.titles[0].value as String).trim()
            if (desgnation != null) {
                edtDesignationProfile.setText(desgnation)
            }
        }
        // A non-empty saved URI is decoded synchronously through the content resolver and shown;
        // otherwise the default profile drawable is used.
        if (photoUri != null && photoUri != "") {
            val edit = shared.edit()
            edit.putString("photoUri", "")
            val cr = contentResolver
            val mUri = Uri.parse(photoUri)
            val mBitmap = MediaStore.Images.Media.getBitmap(cr, mUri)
            imgAccountProfile.setImageBitmap(mBitmap)
        } else {
            imgAccountProfile.setImageResource(R.drawable.user_profile)
        }
    }

    /**
     * Parses the country list stored as JSON under "countryArrayList". On the first run without
     * the "sortedCountryList" marker, it sorts by name and writes both the sorted list and the
     * marker back, so later opens skip the sort. Any exception, such as a null name under !!
     * during sorting, is only printed, and the list keeps its last value.
     */
    fun getCountryCodeDetails() {
        try {

            countryArrayList = Gson().fromJson(MyUtils.getPref(this, "countryArrayList", ""),
                    object : TypeToken<ArrayList<CountriesCodeResponse.Country>>() {}.type
            )

            if (MyUtils.getPref(this, "sortedCountryList", "") != "true") {
                Collections.sort(countryArrayList) { obj1: CountriesCodeResponse.Country, obj2: CountriesCodeResponse.Country ->
                    obj1.name!!.compareTo(
                            obj2.name!!
                    )
                }
                MyUtils.savePref(this, "countryArrayList", Gson().toJson(countryArrayList))
                MyUtils.savePref(this, "sortedCountryList", "true")
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

    }
    /**
     * Builds the searchable country dialog over countryArrayList. Typing filters through the
     * adapter, and picking a country sets the dialling code, flag and name, then dismisses. Any
     * exception while building is caught and the dialog does not appear.
     */
    private fun countryDialog() {
        try {
            val dilaog = AlertDialog.Builder(this, R.style.CustomDialogs)
            val layoutInflater = LayoutInflater.from(this)
            val view = layoutInflater.inflate(R.layout.country_code_dialog, null)
            dilaog.setView(view)
            alertDialog = dilaog.create()
            val search = view.findViewById<View>(R.id.search) as SearchView
            search.queryHint = "Select Country"
            val recycler = view.findViewById<View>(R.id.recycler) as RecyclerView
            val close_tv = view.findViewById<View>(R.id.close_tv) as TextView
            val txt_Nocountry = view.findViewById<View>(R.id.txt_Nocountry) as TextView
            // Expands the search view with its query field open as soon as the dialog shows.
            search.onActionViewExpanded()
            search.isIconified = false
            recycler.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
            recycler.setHasFixedSize(true)
            val citizenshipcountry_adapter = CountrySpinnerAdapter(
                    this@MyProfileActivity,
                    countryArrayList!!, txt_Nocountry, recycler
            )
            recycler!!.adapter = citizenshipcountry_adapter
            recycler.smoothScrollToPosition(0)
            search.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String): Boolean {
                    return false
                }

                // Filtering is skipped when the list is empty; returning false leaves default
                // handling of the query to the SearchView.
                override fun onQueryTextChange(newText: String): Boolean {
                    if (countryArrayList!!.isNotEmpty()) {
                        citizenshipcountry_adapter.filter.filter(newText)
                    }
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
                    edtCountryCode.text = isd
                    alertDialog!!.dismiss()
                    strFlag = urlflag
                    Glide.with(this@MyProfileActivity).load(strFlag).into(flag)
                    edtCountry!!.setText(Countryname)


                }

            })
            close_tv.setOnClickListener { view1: View? ->
                alertDialog!!.dismiss()
            }
            recycler.scrollToPosition(0)
            // The builder flag is set after create() and so does not reach the built dialog; the
            // dialog's own setting keeps back presses able to close it.
            dilaog.setCancelable(false)
            alertDialog!!.setCancelable(true)
            alertDialog!!.show()
        } catch (e: java.lang.Exception) {
            val c = e.message
        }
    }
    /**
     * Shows a two-item chooser: "Camera" goes to captureImage(), "Gallery" launches a picker under
     * REQ_SOURCE_CHOOSER. Choice is by label text, so both labels must stay in step with the items
     * array.
     */
    private fun openImage() {
        try {
            val items = arrayOf("Camera", "Gallery")
            val builder = android.app.AlertDialog.Builder(window.context)
            builder.setTitle("Choose Option")
            builder.setItems(items) { _, which ->
                if (items[which] == "Camera") {
                    captureImage()
                } else if (items[which] == "Gallery") {
                    val galleryIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                    startActivityForResult(galleryIntent, REQ_SOURCE_CHOOSER)
                }
            }
            val dialog = builder.create()
            dialog.show()

        } catch (e: Exception) {
        }
    }

    /**
     * Runs only when some app resolves the capture intent. It creates the target file, keeps it in
     * fPhotoFile for the later EXIF read and wraps it in a FileProvider content URI. That lets the
     * camera app write the full-size photo, which onActivityResult reads back from fileUri.
     */
    fun captureImage(){
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (takePictureIntent.resolveActivity(packageManager) != null) {
            var photoFile: File? = null
            try {
                photoFile = createImageFile()
            } catch (ex: IOException) {
            }
                fPhotoFile = photoFile!!
                fileUri = FileProvider.getUriForFile(this, "com.norrolio.reachmePlus.vcard.provider", photoFile)
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri)
                startActivityForResult(takePictureIntent, REQ_TAKE_PICTURE)
        }
    }

    /**
     * Names the file "JPEG_" plus a yyyyMMdd_HHmmss stamp, and createTempFile adds its own unique
     * part, so two shots in the same second still differ. The file goes in the app-specific
     * external Pictures directory and its path is kept in currentPhotoPath.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val storageDir      = getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
        val image           = File.createTempFile("JPEG_"+timeStamp+"_",".jpg",storageDir)
        currentPhotoPath    = image.absolutePath
        return image
    }
    lateinit var currentPhotoPath:String
    companion object {
        /**
         * Below API 23 the check returns true because permissions are granted at install, and a
         * null context returns true too. Otherwise every listed permission must be granted, and an
         * empty list passes.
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

        /**
         * Uses a directory named "image1.png" under the public Pictures folder, creating it when
         * absent and returning null if that fails. Only type 1 yields a timestamped "IMG_" .jpg
         * path inside it; any other type gives null.
         */
        private fun getOutputMediaFile(type: Int): File? {
            val mediaStorageDir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "image1.png")
            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    return null
                }
            }
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
            return if (type == 1) {
                File(mediaStorageDir.path + File.separator + "IMG_" + timeStamp + ".jpg")
            } else null
        }
    }


    fun getOutputMediaFileUri(type: Int): Uri {
        return Uri.fromFile(getOutputMediaFile(type))
    }
    /**
     * Set by captureImage() just before the camera launches; the camera branch of onActivityResult
     * reads its EXIF data.
     */
    lateinit var fPhotoFile:File
    /**
     * For a camera result on API 29 and up, the EXIF orientation rotates the image view, not the
     * bitmap, by 0, 90, 180 or 270 degrees; other values keep the current rotation. For a gallery
     * result, the rotation resets to 0 so an earlier camera rotation does not carry over. Either
     * way, the decoded bitmap is shown and selectedImageUri is set for the next save. Any
     * exception is only printed; a cancelled gallery pick delivers null data, so data!! throws
     * into that catch.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            if (requestCode == REQ_TAKE_PICTURE) {
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.Q) {
                    val exif = ExifInterface(fPhotoFile)
                    val orientation = exif.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_UNDEFINED
                    )
                    when (orientation) {
                        ExifInterface.ORIENTATION_NORMAL -> {
                            imgAccountProfile.setRotation(0f)
                        }
                        ExifInterface.ORIENTATION_ROTATE_90 -> {
                            imgAccountProfile.setRotation(90f)
                        }
                        ExifInterface.ORIENTATION_ROTATE_180 -> {
                            imgAccountProfile.setRotation(180f)
                        }
                        ExifInterface.ORIENTATION_ROTATE_270 -> {
                            imgAccountProfile.setRotation(270f)
                        }
                        else -> {
                        }
                    }
                }
                // Decodes the full-size photo the camera wrote to fileUri; the intent data is not
                // used for this branch.
                val imageBitmap: Bitmap? =
                    MediaStore.Images.Media.getBitmap(contentResolver, fileUri)
                if (imageBitmap != null) {
                    val shared = getSharedPreferences("QRCODE_INFO", MODE_PRIVATE)
                    val edit = shared.edit()
                    imgAccountProfile.setImageBitmap(imageBitmap)
                    selectedImageUri = fileUri
                    edit.putString("photoUri", "" + fileUri)
                        Log.e("File1","$selectedImageUri")
                }

            } else if (requestCode == REQ_SOURCE_CHOOSER) {
                val shared = getSharedPreferences("QRCODE_INFO", MODE_PRIVATE)
                val edit = shared.edit()
                val picUri = data!!.data
                mBitmap = MediaStore.Images.Media.getBitmap(contentResolver, picUri)
                imgAccountProfile.setImageBitmap(mBitmap)
                edit.putString("photoUri", "" + picUri)
                imgAccountProfile.setRotation(0f)

                val uri=data.data
                var checkFile = ""+uri
                val myFile=File(checkFile)
                var path=myFile.absolutePath
                var displayName: String? = null

                // The display name comes from the OpenableColumns query for content URIs, or from
                // the file name for file URIs; the cursor is closed in finally even when the row
                // read fails.
                if (checkFile!!.startsWith("content://")) {
                    val cursor =
                        this.contentResolver.query(uri!!, null, null, null, null)
                    try {
                        if (cursor != null && cursor.moveToFirst()) {
                            displayName = cursor.getString(
                                cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                            )
                        }
                    } finally {
                        cursor!!.close()
                    }
                } else if (checkFile!!.startsWith("file://")) {
                    displayName = myFile.name;
                }

                // This URI is what storeUserQRCodeInfo() saves as photoUri.
                selectedImageUri = picUri
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

   /**
    * Sets the flag and country name from the dialling code by exact string comparison with each
    * entry's code, so the given form must match the list's form, e.g. with or without "+".
    */
   fun ongetFlag(countrycode: String) {
    if (countryArrayList != null) {
        // Only the first country with a matching dialling code is applied
        for (i in 0 until countryArrayList!!.size) {
            if (countrycode.contentEquals(countryArrayList!![i].iSD!!)) {

                strFlag = countryArrayList!![i].flag
                Glide.with(this)
                    .load(strFlag).into(flag)
                edtCountry!!.setText(countryArrayList!![i].name)
                break
            }
        }
    }
}
}
