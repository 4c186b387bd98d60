/*
 * Captures an image of a card, uploads it to a remote API and hands the parsed result back to
 * whatever started this activity. On creation it requests storage and camera permissions, then
 * opens CameraActivity once all are granted. onActivityResult stores the returned image URI in
 * uriOfImage and previews it. The submit button then calls submitImage, which copies the image
 * into fileTemp through prepareFilePart and sends it as a multipart upload. Either upload callback
 * deletes fileTemp, and a successful body goes through getProfileInfo, which returns it as JSON
 * with RESULT_OK and finishes.
 */
package com.norrolio.reachmePlus.vcard.Activities

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton

import butterknife.BindView
import butterknife.ButterKnife

import com.google.gson.Gson
import com.norrolio.reachmePlus.vcard.Model.CardInfo
import com.norrolio.reachmePlus.vcard.Model.ContactDetails
import com.norrolio.reachmePlus.vcard.R
import com.norrolio.reachmePlus.vcard.Utility.MyUtils
import com.norrolio.reachmePlus.vcard.network.ApiClient
import com.norrolio.reachmePlus.vcard.network.ApiInterface
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener

import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream
import java.util.Random

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ScanDocumentActivity : AppCompatActivity() {
    @BindView(R.id.choose_file)
    lateinit var chooseFile: AppCompatButton
    /**
     * Set only in onActivityResult from the "scanned_image_uri" extra; it stays null until an
     * image comes back, and the submit button checks it before uploading.
     */
    private var uriOfImage: Uri? = null
    lateinit var mContext: Context
    private lateinit var myUtils: MyUtils
    var imageView: ImageView? = null
    /**
     * Holds the local copy written by prepareFilePart; both upload callbacks delete it once the
     * request ends.
     */
    var fileTemp: File? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        ButterKnife.bind(this)
        mContext = this
        myUtils = MyUtils()
        imageView = findViewById<View>(R.id.img) as ImageView
        // A zero delay still defers openFile until onCreate has returned, so the permission
        // request starts after the layout and listeners are set up.
        Handler().postDelayed({ openFile() }, 0)
        // An upload needs both a network and a non-empty image URI; if either is missing, only a
        // toast is shown.
        findViewById<View>(R.id.click).setOnClickListener {
            if (MyUtils.isNetworkAvailable(mContext)) {
                if (uriOfImage != null && Uri.EMPTY != uriOfImage) {
                    submitImage()
                } else {
                    Toast.makeText(mContext, "Please choose image", Toast.LENGTH_SHORT).show()
                }
            } else {
                Toast.makeText(mContext, "Internet not available", Toast.LENGTH_SHORT).show()
            }


        }
        chooseFile.setOnClickListener { openFile() }
    }

    private fun saveConatct(contactDetails: ContactDetails) {

    }

    /**
     * Builds the multipart part before showing any dialog, so a failed copy ends with a toast and
     * no dialog left open. The outer catch covers exceptions thrown while building the call, such
     * as the non-null assertions on the client or on submitDocuments.
     */
    private fun submitImage() {
        try {
            val apiService =
                ApiClient.newClient(this)!!.create(ApiInterface::class.java)
            val imagePart = prepareFilePart("file", uriOfImage)
            if (imagePart == null) {
                Toast.makeText(mContext, "There was a problem reading the card. Please try again !", Toast.LENGTH_LONG).show()
                return
            }
            val progressDialog = ProgressDialog(mContext)
            // With cancel disabled, the dialog stays up until one of the callbacks dismisses it.
            progressDialog.setCancelable(false)
            progressDialog.setMessage("Please Wait...")
            progressDialog.setCancelable(false)
            progressDialog.show()
            // enqueue sends the request asynchronously, and Retrofit delivers the callbacks on the
            // Android main thread, so they can touch views and show toasts.
            val estimateDetailListCall: Call<CardInfo> = apiService.submitDocuments(imagePart)!!
            estimateDetailListCall.enqueue(object : Callback<CardInfo> {
                override fun onResponse(
                    call: Call<CardInfo>,
                    response: Response<CardInfo>
                ) {
                    // Dismissed first, so the dialog closes for every response, including HTTP
                    // errors.
                    progressDialog.dismiss()
                    try {
                        if (fileTemp != null) {
                            if (fileTemp!!.exists()) {
                                fileTemp!!.delete()
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // body() is null for an unsuccessful response, so that case is reported as a
                    // failure instead of being returned as card info.
                    if (!response.isSuccessful || response.body() == null) {
                        Toast.makeText(
                            mContext,
                            "There was a problem reading the card. Please try again !",
                            Toast.LENGTH_LONG
                        )
                            .show()
                        return
                    }
                    // Only reached with a successful status and a non-null body.
                    getProfileInfo(response.body())
                }

                override fun onFailure(call: Call<CardInfo>, t: Throwable) {
                    t.printStackTrace()
                    progressDialog.dismiss()
                    // The toast is skipped only when uriOfImage equals Uri.EMPTY; a null URI still
                    // shows it.
                    if (Uri.EMPTY != uriOfImage)
                        Toast.makeText(
                            mContext,
                            "There was a problem reading the card. Please try again !",
                            Toast.LENGTH_LONG
                        )
                            .show()
                    try {
                        if (fileTemp != null) {
                            if (fileTemp!!.exists()) {
                                fileTemp!!.delete()
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Serializes the card info with Gson and returns it under the "CARD_INFO" extra; a null body
     * serializes to the text "null". Calling finish() here returns control to the starting
     * activity.
     */
    fun getProfileInfo(body: CardInfo?) {
        Log.e("json", Gson().toJson(body))
        val returnIntent = Intent()
        returnIntent.putExtra("CARD_INFO", "" + Gson().toJson(body))
        setResult(Activity.RESULT_OK, returnIntent)
        finish()

    }

    /**
     * Asks for all three permissions in one request and opens the camera only when every one is
     * granted. Otherwise nothing else happens, and the choose_file button can run the request
     * again.
     */
    private fun openFile() {
        Dexter.withActivity(this)
            .withPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
            )
            .withListener(object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport) {
                    if (report.areAllPermissionsGranted()) {
                        launchCameraIntent()
                    }
                    if (report.isAnyPermissionPermanentlyDenied) {

                    }
                }

                override fun onPermissionRationaleShouldBeShown(
                    permissions: List<PermissionRequest>,
                    token: PermissionToken
                ) {
                    // Continuing the token lets the system permission dialog appear without any
                    // explanation screen first.
                    token.continuePermissionRequest()
                }
            }).onSameThread().check()
    }

    // Select image from camera and gallery
    private fun showImagePickerOptions() {
        // Sends the user's dialog choice to the camera or gallery launcher; both use
        // REQUEST_IMAGE, so onActivityResult handles their results the same way.
        ImagePickerActivity.showImageScanDocument(mContext, object : ImagePickerActivity.PickerOptionListener {
            override fun onTakeCameraSelected() {
                launchCameraIntent()
            }

            override fun onChooseGallerySelected() {
                launchGalleryIntent()
            }
        })
    }

    // Launching camera app to capture image
    private fun launchCameraIntent() {
        val intent = Intent(mContext, CameraActivity::class.java)
        startActivityForResult(intent, REQUEST_IMAGE)
    }

    // Launching gallery activity to pick image
    private fun launchGalleryIntent() {
        // Opens the picker in gallery mode with a locked aspect ratio; the result is read from the
        // same "scanned_image_uri" extra as a camera result.
        val intent = Intent(mContext, ImagePickerActivity::class.java)
        intent.putExtra(
            ImagePickerActivity.INTENT_IMAGE_PICKER_OPTION,
            ImagePickerActivity.REQUEST_GALLERY_IMAGE
        )
        intent.putExtra(ImagePickerActivity.INTENT_LOCK_ASPECT_RATIO, true)

        startActivityForResult(intent, REQUEST_IMAGE)
    }

    /**
     * Copies the content behind fileUri into public Pictures/QR Contact/Scanned Images as
     * Image-n.jpg, with n random in 0..9999. For example, n=4821 gives Image-4821.jpg, and any
     * older file with that name is deleted first. Any exception, including a null fileUri, is
     * caught and yields null.
     */
    private fun prepareFilePart(partName: String, fileUri: Uri?): MultipartBody.Part? {
        try {
            val root =
                Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES
                )
                    .toString()
            val myDir = File("$root/QR Contact/Scanned Images")

            myDir.mkdirs()
            val generator = Random()
            var n = 10000
            n = generator.nextInt(n)
            val fname = "Image-$n.jpg"
            fileTemp = File(myDir, fname)
            if (fileTemp!!.exists()) fileTemp!!.delete()
            contentResolver.openInputStream(fileUri!!)!!.use { `in` ->
                FileOutputStream(fileTemp!!).use { out: OutputStream ->

                    // Transfer bytes from in to out
                    val buf = ByteArray(1024)
                    var len: Int
                    // read returns -1 at end of stream, so the loop copies up to 1024 bytes per
                    // pass until then and writes only the len bytes actually read.
                    while (`in`.read(buf).also { len = it } > 0) {
                        out.write(buf, 0, len)
                    }
                }
            }
            val requestFile = RequestBody.create(
                MediaType.parse(
                    "multipart/form-data"
                ), fileTemp!!
            )
            // The temp file's name is sent as the part's filename, and partName is the form field
            // name the server reads.
            return MultipartBody.Part.createFormData(partName, fileTemp!!.name, requestFile)
        } catch (e: Exception) {
            // If the copy fails there is no image to send, so no part is returned.
            e.printStackTrace()
            return null
        }
    }

    /**
     * A non-OK result, such as the user backing out of the camera, closes this screen as well. If
     * data is null or the URI can't be parsed, the exception is logged and uriOfImage keeps its
     * previous value.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_IMAGE) {
            if (resultCode == RESULT_OK) {
                try {
                    uriOfImage =
                        Uri.parse(data!!.getStringExtra("scanned_image_uri"))
                    imageView!!.setImageURI(uriOfImage)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else
                finish()
        }
    }

    companion object {
        /**
         * A single request code shared by the camera and gallery launches.
         */
        private const val REQUEST_IMAGE = 100
    }
}
