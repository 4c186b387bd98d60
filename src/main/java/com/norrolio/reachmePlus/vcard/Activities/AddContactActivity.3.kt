package com.norrolio.reachmePlus.vcard.Activities

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import butterknife.BindView
import com.norrolio.reachmePlus.vcard.Model.ForceUpdateReq
import com.norrolio.reachmePlus.vcard.Model.LoginRes
import com.norrolio.reachmePlus.vcard.R
import com.norrolio.reachmePlus.vcard.database.DatabaseHelper
import com.norrolio.reachmePlus.vcard.network.ApiClient
import com.norrolio.reachmePlus.vcard.network.ApiInterface
import com.yalantis.ucrop.util.FileUtils
import de.hdodenhof.circleimageview.CircleImageView
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddContactActivity : AppCompatActivity() {
    @field:BindView(R.id.img_account_profile)
    var imgAccountProfile: CircleImageView? = null


    @field:BindView(R.id.layout_group)
    var layoutGroup: LinearLayout? = null

    @field:BindView(R.id.layout_add_group)
    var layoutAddGroup: LinearLayout? = null

    @field:BindView(R.id.btn_add_groups)
    var btnAddGroups: ImageView? = null

    @field:BindView(R.id.spinner_group)
    var spinnerGroup: Button? = null

    var strGroupName: String? = ""

    private var fileUri: Uri? = null
    var REQ_TAKE_PICTURE = 7459
    private var REQ_SOURCE_CHOOSER = 7460

    private var isAddGroupVisible = false
    private var databaseHelper: DatabaseHelper? = null

    private var mBitmap: Bitmap? = null
    private var selectedImageUri: Uri? = null

    private var dialog: AlertDialog? = null
    private fun openImage() {
        try {
            // The order of these labels must match the indexes in the click handler below: 0 opens
            // the camera and 1 opens the content picker.
            val items =
                arrayOf<CharSequence>("Camera", "Gallery")
            // Creating and Building the Dialog
            val builder =
                AlertDialog.Builder(window.context)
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

    internal fun captureImage() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (takePictureIntent.resolveActivity(this.packageManager) != null) {
            // Create the File where the photo should go
            var photoFile: File? = null
            try {
                photoFile = createImageFile()
            } catch (ex: IOException) {
                // Error occurred while creating the File
            }

            // The file is kept so onActivityResult can read its EXIF orientation after the camera
            // returns.
            fPhotoFile = photoFile!!
            fileUri =
                FileProvider.getUriForFile(this as Context,
                    "com.norrolio.reachmePlus.vcard.provider",
                    photoFile
                )
            // With EXTRA_OUTPUT set, the camera writes the full-size photo to fileUri. The result
            // branch therefore reads the image from fileUri, not from the returned Intent.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri)
            startActivityForResult(takePictureIntent, REQ_TAKE_PICTURE)
        }
    }

    /**
     * Builds a name like "JPEG_yyyyMMdd_HHmmss_" in the app's own external Pictures directory.
     * createTempFile appends random digits, so two shots in the same second get different files.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp =
            SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())

        val imageFileName =
            "JPEG_" + timeStamp + "_"
        // getExternalFilesDir returns null when shared storage is unavailable, and the !! then
        // throws NullPointerException.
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

    fun getOutputMediaFileUri(type: Int): Uri {
        return Uri.fromFile(getOutputMediaFile(type))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        try {
            if (requestCode == REQ_TAKE_PICTURE) {
                // EXIF rotation is applied only on Android Q and later. Earlier versions show the
                // bitmap with no rotation change.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val ei = ExifInterface(fPhotoFile)
                    val orientation =
                        ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)
                    // Flipped or undefined orientations match no branch and leave the view's
                    // current rotation as it was.
                    when (orientation) {
                        ExifInterface.ORIENTATION_NORMAL -> {
                            // The rotation is applied to the view, not to the bitmap pixels.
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
                val bitmap =
                    MediaStore.Images.Media.getBitmap(this.contentResolver, fileUri)
                if (bitmap != null) {
                    imgAccountProfile!!.setImageBitmap(bitmap)
                    selectedImageUri = fileUri
                }
            } else if (requestCode == REQ_SOURCE_CHOOSER) {
                val picUri = data!!.data
                mBitmap = MediaStore.Images.Media.getBitmap(this.contentResolver, picUri)

                imgAccountProfile!!.setImageBitmap(mBitmap)
                // This resets any rotation left on the view by an earlier camera photo.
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
                // Unlike the camera branch, which stores a content URI, this branch stores a
                // filesystem path parsed as a Uri.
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
     * With no groups, the add-group form is shown and the button switches to the minus icon.
     * Otherwise the form is hidden and a default group is shown.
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
            // The fixed group name is preferred on every call. The first group is picked only when
            // isFirstTime is set, and only that path updates strGroupName.
            if (listOfGroups.contains("IndiaSoft")) {
                spinnerGroup!!.text = listOfGroups[listOfGroups.indexOf("IndiaSoft")]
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

    private fun CallingLoginAPI(Scanid: String) {
        try {
            // Missing preference keys fall back to empty strings, so the sender can be just the
            // name followed by a space.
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
            val request = ForceUpdateReq()
            request.setMode(mode)
            request.setDeviceid(android_id)
            request.setDevicetype("android")
            request.setSender("$Name $ContactNo")
            request.setScanid(Scanid)
            request.setId(Id)
            val commonResponseCall: Call<LoginRes?> = apiInterface.login(request)

            // The callback runs after this method returns, so cardInfoModel.status changes later.
            // HTTP 200 sets Approved, and any other code sets Rejected.
            commonResponseCall.enqueue(object : Callback<LoginRes?> {
                override fun onResponse(call: Call<LoginRes?>, response: Response<LoginRes?>) {
                    if (response.code() == 200) {
                        val body = response.body()
                        cardInfoModel.status = "Approved"
                    } else {
                        cardInfoModel.status = "Rejected"
                    }
                }

                // A network or conversion failure leaves the status Pending, which is the same as
                // an exception while building the request.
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
     * This only builds a path in the public Pictures/MyCameraApp directory and does not create the
     * file. It returns null if the directory can't be made, and two calls in the same second give
     * the same IMG_yyyyMMdd_HHmmss.jpg name.
     */
    companion object {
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
            val mediaFile: File
            mediaFile = File(
                mediaStorageDir.path + File.separator
                        + "IMG_" + timeStamp + ".jpg"
            )
            return mediaFile
        }
    }
}
