/*
 * Collects a first and last name, mobile number and country calling code, turns them into a vCard
 * QR code and stores it before opening the home screen. On start a background task reads the
 * device's public IP, and when one comes back a network lookup fills the calling code, flag and
 * country name. A dialog over the country list kept in preferences lets the user change that
 * choice. Tapping the profile image asks for permissions, then offers camera or gallery, and the
 * image location goes into the QRCODE_INFO preferences. Submitting validates first, then saves the
 * country choice, builds and stores the QR bitmap, inserts a database row and clears the task into
 * HomeMainActivity.
 */
package com.norrolio.reachmePlus.vcard.Activities

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.StrictMode
import android.provider.MediaStore
import android.provider.Settings
import android.text.TextUtils
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.gun0912.tedpermission.PermissionListener
import com.norrolio.reachmePlus.vcard.Adapter.CountrySpinnerAdapter
import com.norrolio.reachmePlus.vcard.Model.ContactDetails
import com.norrolio.reachmePlus.vcard.Model.CountriesCodeResponse
import com.norrolio.reachmePlus.vcard.Model.CountryCodeByIPResponse
import com.norrolio.reachmePlus.vcard.Model.ForceUpdateReq
import com.norrolio.reachmePlus.vcard.R
import com.norrolio.reachmePlus.vcard.Utility.MyUtils
import com.norrolio.reachmePlus.vcard.Utility.VcardBuilder
import com.norrolio.reachmePlus.vcard.database.DatabaseHelper
import com.norrolio.reachmePlus.vcard.network.ApiClient
import com.norrolio.reachmePlus.vcard.network.ApiInterface
import com.norrolio.reachmePlus.vcard.network.Hosts

import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.net.MalformedURLException
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale

import net.glxn.qrgen.android.QRCode

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Handles clicks on the profile image and the submit row itself through onClick, which switches on
 * the view id.
 */
class QuickDetailsActivity : AppCompatActivity() , View.OnClickListener
{

    // Comes from the "Email" intent extra when present, otherwise from the saved "userEmail"
    // preference. It is written back to that preference in onCreate and put into the vCard.
    lateinit var strEmail: String
    lateinit var img_profile: ImageView
    var photoUri: Uri? = null
    var PERMISSION_ALL = 1
    // This request code and REQ_SOURCE_CHOOSER are matched in onActivityResult to tell a camera
    // capture from a gallery pick.
    var REQ_TAKE_PICTURE = 7459
    var REQ_SOURCE_CHOOSER = 7460
    val PIC_CROP = 1
    // Set by captureImage just before the camera starts. onActivityResult reads its path after the
    // capture returns, so it must still hold the same file at that point.
    private var fileUri: Uri? = null
    // Assigned in generateQRCode before storeBitmap runs; storeBitmap reads it, and calling it
    // earlier would hit an uninitialised lateinit.
    lateinit var lBitmap1: Bitmap
    var first_name_tv: EditText? = null
    var last_name_tv: EditText? = null
    private var db: DatabaseHelper? = null

    var edtCountryCode: TextView? = null
    var edtMobile_No: EditText? = null
    lateinit var alertDialog: androidx.appcompat.app.AlertDialog
    // Written by PublicIP on its background thread and read in onPostExecute, which decides
    // whether the IP-based country lookup runs.
    var IP:String? = null
    lateinit var flag: ImageView
    // Holds the flag image location from either the IP lookup or a dialog pick. It is saved to
    // preferences on submit.
    var strFlag = ""
    // Replaced in onCreate by the list parsed from the "countryArrayList" preference. The country
    // dialog's adapter and search filter work on this same list.
    var countryArrayList = ArrayList<CountriesCodeResponse.Country>()
    var isEdit: Boolean = false
    var strCountry: String = ""
    lateinit var linSubmit: LinearLayout

    companion object {
        /**
         * Hides the keyboard for whichever view has focus. If nothing has focus, the !! throws,
         * the empty catch swallows it and the call does nothing.
         */
        fun hideSoftKeyboard(activity: Activity) {
            try {
                val inputMethodManager = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(activity.currentFocus!!.windowToken, 0)
            } catch (e: Exception) {
            }

        }

        /**
         * Returns false at the first permission that is not granted. Below API 23, or with a null
         * context, it returns true without checking anything.
         */
        fun hasPermissions(context: Context?, vararg permissions: String): Boolean {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null) {
                for (permission in permissions) {
                    if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                        return false
                    }
                }
            }
            return true
        }

        /**
         * Builds the path for a new camera image inside a folder under the public Pictures
         * directory, creating that folder if needed. It returns null if the folder cannot be
         * created or the type is not MEDIA_TYPE_IMAGE.
         */
        private fun getOutputMediaFile(type: Int): File? {
            val mediaStorageDir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "image1.png")
            if (!mediaStorageDir.exists()) {
                if (!mediaStorageDir.mkdirs()) {
                    return null
                }
            }
            // The yyyyMMdd_HHmmss stamp gives each capture its own name, so a later photo does not
            // overwrite an earlier one unless both fall in the same second.
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
            if (type == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) {
                return File(mediaStorageDir.path + File.separator + "IMG_" + timeStamp + ".jpg")
            }
            return null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?)  {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.quick_details_activity)
        img_profile = findViewById(R.id.img_account_profile)
        first_name_tv = findViewById(R.id.first_name_tv)
        last_name_tv = findViewById(R.id.last_name_tv)
        edtCountryCode = findViewById(R.id.edtCountryCode)
        edtMobile_No = findViewById(R.id.edtMobile_No)
        img_profile.setOnClickListener(this)
        linSubmit = findViewById(R.id.linSubmit)
        flag = findViewById(R.id.flag)
        linSubmit.setOnClickListener(this)

        // getStringExtra is asserted non-null because hasExtra only reports that the key exists.
        strEmail = if(intent.hasExtra("Email")){
            intent.getStringExtra("Email")!!
        }else{
            MyUtils.getPref(this, "userEmail", "")
        }

        db = DatabaseHelper(this)

        // Runs before any preference or database work in this screen, using its own DatabaseHelper
        // rather than the db field.
        onAlter()

        MyUtils.savePref(this, "isOTPVerified", "true")
        MyUtils.savePref(this, "userEmail", strEmail)

        val gson = Gson()
        val storedJSONData = MyUtils.getPref(this, "countryArrayList", "")
        // The stored JSON is expected to be a list of Country objects. The cast assumes Gson
        // returns an ArrayList for a List type.
        countryArrayList = gson.fromJson(storedJSONData, object : TypeToken<List<CountriesCodeResponse.Country>>() {}.type) as java.util.ArrayList<CountriesCodeResponse.Country>


        // The country dialog opens only when the stored list has at least one entry.
        edtCountryCode!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (countryArrayList.size > 0) {
                    if (countryArrayList != null) {
                        countryDialog()
                    }
                }

            }
        })
        // Starts the chain that fills the calling code automatically: the public IP is read first,
        // then onPostExecute calls getCountryCodeByIP.
        PublicIP().execute()
        first_name_tv!!.isFocusable = true


    }


    // Opens a fresh DatabaseHelper on the application context and runs its onAlter.
    fun onAlter() {
        val sqLiteHelper: DatabaseHelper? = DatabaseHelper(applicationContext)
        sqLiteHelper!!.onAlter()
    }
    // Requests the network, storage and camera permissions together. The image chooser opens only
    // from onPermissionGranted; a denial leaves the screen unchanged.
    fun TedPermission(){
        var permissionListener: PermissionListener = object : PermissionListener {
            override fun onPermissionGranted() {
                openImage()
            }

            override fun onPermissionDenied(deniedPermissions: ArrayList<String> ) {

            }
        }
        com.gun0912.tedpermission.TedPermission.with(this)
            .setPermissionListener(permissionListener)
            .setPermissions(
                Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            )
            .check()
    }

    override fun onClick(viewId: View) {
        when (viewId.id) {

            R.id.img_account_profile -> TedPermission()

            R.id.linSubmit -> {
                generateQRCode()
                hideSoftKeyboard(this)
            }
        }
    }

    // Shows a two-item chooser. "Camera" goes to captureImage, and "Gallery" starts a picker whose
    // result returns with REQ_SOURCE_CHOOSER. Any exception while building the dialog is
    // swallowed.
    private fun openImage() {


        try {
            val items = arrayOf<CharSequence>("Camera", "Gallery")
            val builder = android.app.AlertDialog.Builder(window.context)
            builder.setTitle("Choose Option")
            builder.setItems(items) { dialogInterface, i ->
                if (items[i] == "Camera") {
                    if (Build.VERSION.SDK_INT >= 24) {
                        try {
                            val m = StrictMode::class.java.getMethod("disableDeathOnFileUriExposure")
                            m.invoke(null)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                    }
                    captureImage()
                } else if (items[i] == "Gallery") {
                    var action: String?
                    if (Build.VERSION.SDK_INT >= 19) {
                        // ACTION_OPEN_DOCUMENT on API 19 and later returns a document Uri. The
                        // read and persistable grant flags are added to the request for that Uri.
                        action = Intent.ACTION_OPEN_DOCUMENT
                    } else
                        action = Intent.ACTION_PICK
                    startActivityForResult(Intent(action, MediaStore.Images.Media.EXTERNAL_CONTENT_URI).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        .addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION), REQ_SOURCE_CHOOSER)
                }
            }
            val dialog = builder.create()
            dialog.show()
        } catch (e: Exception) {
        }

    }


    // Returns silently when no output file can be made, so no camera is started. Otherwise the
    // camera writes the full image to fileUri.
    internal fun captureImage() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val mediaFile = getOutputMediaFile(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE) ?: return
        fileUri = Uri.fromFile(mediaFile)

        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri)
        startActivityForResult(intent, REQ_TAKE_PICTURE)
    }

    fun getOutputMediaFileUri(type: Int): Uri {
        return Uri.fromFile(getOutputMediaFile(type))
    }

    // resultCode is not checked. After a cancelled capture the file usually does not exist, so
    // decodeFile returns null and nothing is stored. A cancelled gallery pick leaves data null,
    // and the exception from data!! is caught and printed.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            if (requestCode == REQ_TAKE_PICTURE) {
                val options = BitmapFactory.Options()
                // Decodes at a quarter of the width and height, so a 4000x3000 photo becomes
                // 1000x750. The bitmap only confirms that the file decodes; the ImageView loads
                // the image from the path itself.
                options.inSampleSize = 4


                val bitmap = BitmapFactory.decodeFile(fileUri!!.path,options)

                if (bitmap != null) {
                    val editor = getSharedPreferences("QRCODE_INFO", Context.MODE_PRIVATE).edit()

                    if (fileUri!!.path != null) {
                        // The raw file path, not a Uri string, is stored under "photoUri" in
                        // QRCODE_INFO. storeUserQRCodeInfo later adds the name and phone to the
                        // same file.
                        editor.putString("photoUri", fileUri!!.path)
                        img_profile.setImageURI(Uri.parse(fileUri!!.path))
                    }
                    editor.commit()

                }


            } else if (requestCode == REQ_SOURCE_CHOOSER) {
                val picUri = data!!.data
                // getBitmap reads the whole image through the content resolver. A non-null result
                // is what allows the picked Uri to be stored and shown.
                val bitmap = MediaStore.Images.Media.getBitmap(this.contentResolver, picUri)

                if (bitmap != null) {
                    val editor = getSharedPreferences("QRCODE_INFO", Context.MODE_PRIVATE).edit()

                    if (picUri != null) {
                        editor.putString("photoUri", picUri.toString())
                        img_profile.setImageURI(picUri)
                    }
                    editor.commit()
                }
            } else if (requestCode == PIC_CROP) {

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    // Cleans the number first, then validates, then saves the country choice, builds the vCard and
    // QR bitmap, stores it in two places and navigates away. When validation fails, nothing is
    // saved and the screen stays open.
    fun generateQRCode() {


        var MobileNo: String = ""

        if (isEdit) {
            if (edtMobile_No!!.getText() != null) {
                val input = edtMobile_No!!.getText().toString()

                // Keeps only ASCII digits. "+1 (555) 123-4567" becomes "15551234567", and the
                // country code is prepended separately when the vCard is built.
                MobileNo = input.replace("[^0-9]".toRegex(), "")
            }

        } else {
            if (edtMobile_No!!.getText() != null) {
                val input = edtMobile_No!!.getText().toString().trim { it <= ' ' }

                MobileNo = input.replace("[^0-9]".toRegex(), "")

                MobileNo = MobileNo.replace("(", "")
                MobileNo = MobileNo.replace(")", "")
                MobileNo = MobileNo.replace("-", "")
                MobileNo = MobileNo.replace(" ", "")
            }

        }

        // validation checks the raw field text, not the cleaned MobileNo. A number typed with
        // spaces or dashes counts those characters toward the eight-character minimum.
        if (validation()) {
            MyUtils.savePref(
                applicationContext,
                resources.getString(R.string.SP_CountryCode),
                edtCountryCode!!.getText().toString()
            )

            MyUtils.savePref(
                applicationContext,
                resources.getString(R.string.MY_CountryCode), edtCountryCode!!.getText().toString()
            )
            MyUtils.savePref(
                applicationContext,
                resources.getString(R.string.MY_CountryFlag), strFlag
            )
            // strCountry stays empty unless the IP lookup or a dialog pick has set it.
            MyUtils.savePref(
                applicationContext,
                resources.getString(R.string.MY_CountryName), strCountry
            )

             if (edtMobile_No!!.getText().toString() != null) {
                // Only the work mobile, names, email and country carry values; the other address
                // and organisation fields are set to empty strings. The mobile is the calling
                // code, a space, then the digits.
                val vCardQr = VcardBuilder.Builder()
                    .setMob_work(edtCountryCode!!.text.toString() + " " + MobileNo)
                    .setFirstName(first_name_tv!!.text.toString().trim { it <= ' ' })
                    .setLastName(last_name_tv!!.text.toString().trim { it <= ' ' })
                    .setEmail(strEmail).setOrganization("").setTitle("").setStreet("")
                    .setCity("").setState("").setZipcode("").setCountry(strCountry)
                    .build()
                // Encodes the vCard text as a 350x350 QR bitmap.
                lBitmap1 = QRCode.from(vCardQr).withSize( 350, 350).bitmap()


                val topcutoff = 0
                var height = lBitmap1.getHeight()
                var width = lBitmap1.getWidth()

                // With topcutoff 0 the size stays 350x350, so createBitmap copies the whole image
                // from its top-left corner.
                height = height - topcutoff - topcutoff
               width  = width - topcutoff - topcutoff

                lBitmap1 = Bitmap.createBitmap(lBitmap1, topcutoff, topcutoff, width, height)

                storeBitmap()

                val myQrDetails = ContactDetails()
                myQrDetails.myQrMobileNo = MobileNo
                myQrDetails.myQrDetails = vCardQr
                // The database row pairs the digits-only number with the full vCard text that was
                // encoded.
                db!!.insertMyQRDetails(myQrDetails)

                storeUserQRCodeInfo(first_name_tv!!.text.toString().trim { it <= ' ' }, MobileNo)


                val i = Intent(this, HomeMainActivity::class.java)
                // Clears the existing task so that Back from HomeMainActivity does not return to
                // this screen, and finish closes this activity as well.
                i.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                startActivity(i)
                finish()
            }
        }


    }

    // Writes the name and phone into QRCODE_INFO next to any "photoUri" already saved by
    // onActivityResult. photoUri is written only when the field is non-null, so an earlier stored
    // value is left as it was.
    fun storeUserQRCodeInfo(name: String, mobileNo: String) {
        var phone = mobileNo

        phone = phone.replace("(", "")
        phone = phone.replace(")", "")
        phone = phone.replace("-", "")
        phone = phone.replace(" ", "")

        val editor = getSharedPreferences("QRCODE_INFO", Context.MODE_PRIVATE).edit()
        editor.putString("name", name)
        editor.putString("phone", phone)

        if (photoUri != null) {
            editor.putString("photoUri", photoUri!!.toString())
        }

        Toast.makeText(this, "QR Code Updated", Toast.LENGTH_SHORT).show()


        // commit writes synchronously, so the values are on disk before generateQRCode starts the
        // next activity.
        editor.commit()
    }

    // Saves the QR bitmap, Base64-encoded, under "bitmap" in the "Bitmap" preferences file.
    // lBitmap1 must be set before this is called.
    fun storeBitmap() {
        val editor = this@QuickDetailsActivity.getSharedPreferences("Bitmap", Context.MODE_PRIVATE).edit()
        editor.putString("bitmap", BitMapToString(lBitmap1))
        editor.commit()
    }

    fun BitMapToString(bitmap: Bitmap): String {
        val baos = ByteArrayOutputStream()
        // WEBP at quality 100. Base64.DEFAULT wraps the output with line breaks every 76
        // characters, so a reader must decode with a mode that accepts them.
        bitmap.compress(Bitmap.CompressFormat.WEBP, 100, baos)
        val b = baos.toByteArray()
        val temp = Base64.encodeToString(b, Base64.DEFAULT)
        return temp
    }


    // The checks run in order and stop at the first failure, which focuses the field and shows its
    // error. Names must be 3 to 29 characters, so "Al" fails and a 30-character name fails. The
    // raw mobile text needs at least 8 characters, and the country code must not be empty.
    fun validation(): Boolean {

        when {
            TextUtils.isEmpty(first_name_tv!!.getText().toString()) -> {
                first_name_tv!!.requestFocus()
                first_name_tv!!.error = "Please Enter the first Name"
                return false
            }
           MyUtils.isStringEmpty(first_name_tv!!.getText().toString()) -> {
            first_name_tv!!.requestFocus()
            first_name_tv!!.error = "Please Enter the first Name"
            return false
        }

            first_name_tv!!.getText().toString().length < 3 || first_name_tv!!.getText().toString().length >= 30 -> {
            first_name_tv!!.requestFocus()
            first_name_tv!!.error = "Please enter valid first Name"
            return false
        }

            MyUtils.isStringEmpty(last_name_tv!!.getText().toString()) -> {
            last_name_tv!!.requestFocus()
            last_name_tv!!.error = "Please Enter the last Name"
            return false
        }

            last_name_tv!!.getText().toString().length < 3 || last_name_tv!!.getText().toString().length >= 30 -> {
            last_name_tv!!.requestFocus()
            last_name_tv!!.error = "Please enter valid last Name"
            return false
        }

            TextUtils.isEmpty(edtMobile_No!!.getText().toString()) -> {
                edtMobile_No!!.requestFocus()
                edtMobile_No!!.error = "Please Enter the MobileNo"
                return false
            }

            (edtMobile_No!!.getText().toString().length < 8 ) -> {
                edtMobile_No!!.requestFocus()
                edtMobile_No!!.error = "Please enter valid MobileNo"
                return false
            }

            TextUtils.isEmpty(edtCountryCode!!.getText().toString()) -> {
                edtCountryCode!!.requestFocus()
                edtCountryCode!!.error = "Please Enter Country code"
                return false
            }
            else -> return true
        }

    }

    // Looks up the calling code for the public IP in IP and shows a non-cancelable progress dialog
    // until the callback runs. It fills the calling code field, strFlag, the flag image and
    // strCountry.
    private fun getCountryCodeByIP() {
        try {

            var progressDialog = ProgressDialog(this)
            progressDialog.setCancelable(false)//set cancelable to false
            progressDialog.setMessage("Please Wait...") //set message
            progressDialog.setCancelable(false);

            progressDialog.show() //show dialog


            val androidId = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)

            val apiService = ApiClient.getClientCountryCodeByIp()!!.create(ApiInterface::class.java)

            val result = apiService.getCountryCode(IP)
            result!!.enqueue(object : Callback<CountryCodeByIPResponse?> {

                override fun onResponse(
                    call: Call<CountryCodeByIPResponse?>,
                    response: Response<CountryCodeByIPResponse?>
                ) {
                    progressDialog.dismiss()
                    if (response.code() == 200) {

                        // With a null body the !! throws inside the callback. With a null
                        // callingCode the screen keeps whatever code was already there.
                        if (response.body()!!.callingCode != null) {
                            edtCountryCode!!.setText(response.body()!!.callingCode)
                            try {
                                // strFlag is set before countryName is read. If countryName is
                                // null, the !! throws after strFlag has changed, the catch keeps
                                // the old strCountry, and the flag image is not loaded.
                                strFlag = Hosts.url("https://www.countryflags.io/" + response.body()!!
                                    .countryCode + "/flat/64.png")
                                strCountry= response.body()!!.countryName!!

                                if (strFlag != null) {
                                    Glide.with(this@QuickDetailsActivity).load(strFlag).into(flag!!)
                                }
                            } catch (e: Exception) {

                            }
                        }
                    } else {
                        Toast.makeText(
                            this@QuickDetailsActivity,
                            this@QuickDetailsActivity.resources.getString(R.string.unable_to_process_your_request),
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    }
                }

                // A network failure only closes the progress dialog, and the calling code stays
                // empty until the user picks one.
                override fun onFailure(call: Call<CountryCodeByIPResponse?>, t: Throwable) {
                    t.printStackTrace()

                    progressDialog.dismiss()
                }
            })
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun countryDialog() {
        try {

            val dilaog = AlertDialog.Builder(this, R.style.CustomDialogs)
            @SuppressLint("InflateParams") val view =
                LayoutInflater.from(this).inflate(R.layout.country_code_dialog, null)
            dilaog.setView(view)

            // The created dialog is kept in the field so the adapter's click listener and the
            // close text can dismiss it.
            alertDialog = dilaog.create()

            val search = view.findViewById<SearchView>(R.id.search)
            search.queryHint = "Select Country"
            val recycler = view.findViewById<RecyclerView>(R.id.recycler)
            val close_tv = view.findViewById<TextView>(R.id.close_tv)
            val txt_Nocountry = view.findViewById<TextView>(R.id.txt_Nocountry)

            search.onActionViewExpanded()
            search.isIconified = false

            recycler.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
            recycler.setHasFixedSize(true)

            val country_adapter = CountrySpinnerAdapter(this, countryArrayList, txt_Nocountry, recycler)
            recycler.adapter = country_adapter
            recycler.smoothScrollToPosition(0)

            search.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(s: String): Boolean {
                    return false
                }

                override fun onQueryTextChange(newText: String): Boolean {
                    // Filtering is skipped on an empty list. Otherwise each keystroke passes the
                    // query to the adapter's filter.
                    if (!countryArrayList.isEmpty()) {
                        country_adapter.filter.filter(newText)
                    }
                    return false
                }
            })

            country_adapter.setOnClickListener(object :
                CountrySpinnerAdapter.CountryListDataClick {
                override fun onCountryClick(
                    isd: String?,
                    countryname: String?,
                    iso: String?,
                    urlflag: String?
                ) {
                    alertDialog.dismiss()
                    edtCountryCode!!.setText(isd)
                    // The !! throws if the adapter passes a null flag or name. The calling code is
                    // already set by then, and the exception propagates out of the click listener
                    // rather than into this method's catch.
                    strFlag = urlflag!!
                    Glide.with(this@QuickDetailsActivity).load(urlflag).into(flag)
                    strCountry = countryname!!
                }
            })

            close_tv.setOnClickListener { alertDialog.dismiss() }
            recycler.scrollToPosition(0)//set scroll to top
            dilaog.setCancelable(false)
            // The dialog can be dismissed with Back or an outside tap, as well as with the close
            // text.
            alertDialog.setCancelable(true)
            alertDialog.show()
        } catch (e: Exception) {
            val errMsg = e.message
        }

    }

    private fun getCountryCodeDetails() {
        try {
            var progressDialog = ProgressDialog(this)
            progressDialog.setCancelable(false)//set cancelable to false
            progressDialog.setMessage("Please Wait...") //set message
            progressDialog.setCancelable(false);

            progressDialog.show() //show dialog

            val androidId =
                Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)

            val retrofit = ApiClient.newClient(this)
            val apiService = retrofit!!.create(ApiInterface::class.java)
            val obj = ForceUpdateReq()
            obj.setMode("ISD")
            obj.setDeviceid(androidId)
            obj.setDevicetype("android")
            obj.setMobile(edtMobile_No!!.getText().toString())
            obj.setSender("{ } {}")

            val result = apiService.getCountryCode(obj)
            result!!.enqueue(object : Callback<CountriesCodeResponse?> {
                override fun onResponse(
                    call: Call<CountriesCodeResponse?>,
                    response: Response<CountriesCodeResponse?>
                ) {
                    progressDialog.dismiss()

                    if (response.code() == 200) {

                        if (response.body()!!.countries != null) {
                            countryArrayList =
                                response.body()!!.countries as ArrayList<CountriesCodeResponse.Country>

                            Collections.sort(
                                countryArrayList,
                                object : Comparator<CountriesCodeResponse.Country> {
                                    override fun compare(
                                        s1: CountriesCodeResponse.Country,
                                        s2: CountriesCodeResponse.Country
                                    ): Int {
                                        return s1.name!!.compareTo(s2.name!!)

                                    }
                                })

                            MyUtils.savePref(
                                this@QuickDetailsActivity,
                                "countryArrayList",
                                Gson().toJson(countryArrayList)
                            )
                            MyUtils.savePref(
                                this@QuickDetailsActivity, "sortedCountryList",
                                "true"
                            )
                        }
                    } else {
                        Toast.makeText(
                            this@QuickDetailsActivity,
                            this@QuickDetailsActivity.resources.getString(R.string.unable_to_process_your_request),
                            Toast.LENGTH_SHORT
                        )
                            .show()
                    }
                }

                override fun onFailure(call: Call<CountriesCodeResponse?>, t: Throwable) {
                    t.printStackTrace()

                    progressDialog.dismiss();
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Reads the public IP off the main thread. The progress dialog is created when the task is
    // constructed, shown in onPreExecute and dismissed in onPostExecute.
    inner class PublicIP : AsyncTask<Any?, Any?, Any?>() {
        var progressDialog = ProgressDialog(this@QuickDetailsActivity)
        override fun onPreExecute() {
            super.onPreExecute()

            progressDialog.setCancelable(false)//set cancelable to false
            progressDialog.setMessage("Please Wait...") //set message
            progressDialog.setCancelable(false);

            progressDialog.show() //show dialog
        }

        override fun onPostExecute(o: Any?) {
            super.onPostExecute(o)
            progressDialog.dismiss()
            // The country lookup runs only when a non-empty IP was read, so a failed read leaves
            // the calling code to be chosen by hand.
            if (!TextUtils.isEmpty(IP))
                getCountryCodeByIP()
        }

        override fun doInBackground(vararg objects: Any?): Any? {
            try {
                val whatismyip = URL(Hosts.url("https://icanhazip.com/"))
                try {
                    val `in` = BufferedReader(
                        InputStreamReader(
                            whatismyip.openStream()
                        )
                    )
                    // Only the first line of the response is kept, and use closes the reader
                    // afterwards.
                    IP = `in`.use { it.readLine() } //you get the IP as a String

                    Log.e("ip", "EXT IP: $IP")
                } catch (e: IOException) {
                    progressDialog.dismiss();
                    e.printStackTrace()
                }
            } catch (e: MalformedURLException) {
                progressDialog.dismiss();
                e.printStackTrace()
            }
            return null
        }
    }
}
