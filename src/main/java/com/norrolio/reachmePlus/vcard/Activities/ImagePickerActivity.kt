/*
 * Runs one image pick and then finishes. onCreate reads the option extra and starts either the
 * camera or the gallery activity, onActivityResult turns its answer into a uri, and setResultOk or
 * setResultCancelled reports back and closes. fileUri is the only state shared between the camera
 * launch and its result, and onSaveInstanceState keeps it so the uri survives a recreation of this
 * activity. The companion's chooser dialog only calls the listener back; it starts nothing itself.
 */
package com.norrolio.reachmePlus.vcard.Activities

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider

import com.norrolio.reachmePlus.vcard.R

import java.io.File

/**
 * Takes a picture with the camera app or picks one from the gallery, as INTENT_IMAGE_PICKER_OPTION
 * says, and returns its uri as the "scanned_image_uri" extra with RESULT_OK. A cancelled or failed
 * pick returns RESULT_CANCELED. The static helpers show the camera-or-gallery chooser.
 */
class ImagePickerActivity : AppCompatActivity() {

    interface PickerOptionListener {
        fun onTakeCameraSelected()
        fun onChooseGallerySelected()
    }

    /**
     * Set only by takeCameraImage and read back when the camera result arrives, because a capture
     * that uses EXTRA_OUTPUT may return no data uri of its own.
     */
    private var fileUri: Uri? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A restored instance returns without starting another pick: the earlier camera or gallery
        // activity is still pending, and its answer comes to onActivityResult.
        if (savedInstanceState != null) {
            fileUri = savedInstanceState.getParcelable(KEY_FILE_URI)
            return
        }
        // The default -1 matches neither request code, so a missing option cancels at once; for
        // example, option 1 opens the gallery.
        val option = intent.getIntExtra(INTENT_IMAGE_PICKER_OPTION, -1)
        if (option == REQUEST_IMAGE_CAPTURE) {
            takeCameraImage()
        } else if (option == REQUEST_GALLERY_IMAGE) {
            chooseImageFromGallery()
        } else {
            setResultCancelled()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable(KEY_FILE_URI, fileUri)
    }

    // The camera app writes the full-size picture into a file of this app, shared through the
    // FileProvider declared in the manifest.
    private fun takeCameraImage() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (takePictureIntent.resolveActivity(packageManager) == null) {
            setResultCancelled()
            return
        }
        // Falls back to the internal cache when external storage is unavailable; getUriForFile
        // throws unless the provider maps whichever directory is used.
        val storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: cacheDir
        // The millisecond timestamp gives each capture its own file name, so a second capture does
        // not overwrite the first.
        val file = File(storageDir, "scanned_" + System.currentTimeMillis() + ".jpg")
        fileUri = FileProvider.getUriForFile(this, "$packageName.provider", file)
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri)
        // Lets the camera app write into a content uri that this app owns.
        takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE)
    }

    private fun chooseImageFromGallery() {
        val pickPhoto = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        if (pickPhoto.resolveActivity(packageManager) == null) {
            setResultCancelled()
            return
        }
        startActivityForResult(pickPhoto, REQUEST_GALLERY_IMAGE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than OK, including the user backing out, is reported as cancelled.
        if (resultCode != RESULT_OK) {
            setResultCancelled()
            return
        }
        // Camera results use the uri chosen before launch, and gallery results use the picked
        // item's uri from data. An unknown request code yields null and so cancels.
        val imageUri: Uri? = when (requestCode) {
            REQUEST_IMAGE_CAPTURE -> fileUri
            REQUEST_GALLERY_IMAGE -> data?.data
            else -> null
        }
        if (imageUri != null) {
            setResultOk(imageUri)
        } else {
            setResultCancelled()
        }
    }

    private fun setResultOk(imageUri: Uri) {
        val intent = Intent()
        // The uri is sent as a string, so a caller that needs a Uri parses it back.
        intent.putExtra("scanned_image_uri", imageUri.toString())
        setResult(RESULT_OK, intent)
        finish()
    }

    private fun setResultCancelled() {
        setResult(RESULT_CANCELED, Intent())
        finish()
    }

    companion object {
        const val INTENT_IMAGE_PICKER_OPTION = "image_picker_option"
        const val INTENT_LOCK_ASPECT_RATIO = "lock_aspect_ratio"
        /**
         * These values serve both as option values in INTENT_IMAGE_PICKER_OPTION and as request
         * codes for startActivityForResult, which is how onActivityResult tells which source
         * answered.
         */
        const val REQUEST_IMAGE_CAPTURE = 0
        const val REQUEST_GALLERY_IMAGE = 1
        private const val KEY_FILE_URI = "file_uri"

        /** The chooser of the QR scan: scan with the camera, or read a QR picture from the gallery. */
        fun showImagePickerOptionsForScanning(context: Context, listener: PickerOptionListener) {
            showOptions(context, context.getString(R.string.home_picker_scan_title), listener)
        }

        /** The chooser of the business-card scan: take a picture, or pick one from the gallery. */
        fun showImageScanDocument(context: Context, listener: PickerOptionListener) {
            showOptions(context, context.getString(R.string.home_picker_document_title), listener)
        }

        private fun showOptions(context: Context, title: String, listener: PickerOptionListener) {
            val options = arrayOf<CharSequence>(
                context.getString(R.string.home_camera),
                context.getString(R.string.home_gallery)
            )
            val builder = AlertDialog.Builder(context)
            builder.setTitle(title)
            // which is the index of the tapped item in options, so 0 is the camera and 1 the
            // gallery; the order of the array must match these branches.
            builder.setItems(options) { _, which ->
                when (which) {
                    0 -> listener.onTakeCameraSelected()
                    1 -> listener.onChooseGallerySelected()
                }
            }
            builder.create().show()
        }
    }
}
