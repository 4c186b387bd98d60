/*
 * Runs a capture screen that shows the back camera through CameraView, dims the preview except for
 * a framing window, and returns either a shutter picture or a gallery image cropped with
 * CropImage. onCreate wires the buttons and registers a camera listener. When the camera opens,
 * that listener configures the sensor, arms the shutter and mounts the viewfinder, whose rectangle
 * also becomes the autofocus region. A shutter press hands the PictureResult to HomeMainActivity
 * and finishes with RESULT_OK. The gallery path saves the chosen bitmap to shared storage, starts
 * the cropper, and in onActivityResult returns the cropped URI. cropRectangleDisplayOnly and
 * autoFocusRect are written by the rectangle computation and read by the overlay and
 * startAutoFocus.
 */
package com.norrolio.reachmePlus.vcard.Activities

import android.Manifest
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import com.ablanco.imageprovider.ImageProvider
import com.ablanco.imageprovider.ImageSource
import com.google.gson.Gson
import com.norrolio.reachmePlus.vcard.Model.CardInfo
import com.norrolio.reachmePlus.vcard.R
import com.otaliastudios.cameraview.CameraException
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraOptions
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.controls.Audio
import com.otaliastudios.cameraview.controls.Engine
import com.otaliastudios.cameraview.controls.Facing
import com.otaliastudios.cameraview.controls.Flash
import com.otaliastudios.cameraview.controls.Hdr
import com.otaliastudios.cameraview.controls.Mode
import com.otaliastudios.cameraview.controls.PictureFormat
import com.otaliastudios.cameraview.controls.Preview
import com.otaliastudios.cameraview.controls.WhiteBalance
import com.otaliastudios.cameraview.gesture.Gesture
import com.otaliastudios.cameraview.gesture.GestureAction
import com.theartofdev.edmodo.cropper.CropImage
import java.io.File
import java.io.FileOutputStream
import java.util.Random
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class CameraActivity : AppCompatActivity() {

    /**
     * Assigned in onCreate before the listener is registered, so every listener callback sees it
     * non-null.
     */
    var cameraView: CameraView? = null
    private val TAG: String = "capacitor-cardscanner"
    var imgCameraCapture: ImageView? = null
    var imgGalleryOption: ImageView? = null
    var imgcancelOption: ImageView? = null
    /**
     * Latches true on the first shutter press and is never reset, so each instance takes at most
     * one picture.
     */
    var alreadyTookPicture: Boolean = false
    /**
     * Receives the CameraView width and height each time the camera opens.
     */
    var cameraMetadataLogs: JSONObject = JSONObject()
    /**
     * Viewfinder window in view coordinates, set by mountViewFinder. While it is null, onDraw
     * draws nothing, so no overlay appears before the camera opens.
     */
    var cropRectangleDisplayOnly: Rect? = null
    /**
     * Each side margin is this percent of the view width, in integer math: 7% of 1080 gives 75.
     */
    private val VIEWFINDER_LEFT_RIGHT_PADDING_PERCENTAGE: Int = 7
    /**
     * Keeps every message passed to nativeLog, in call order.
     */
    private val nativeLogsJson: JSONArray = JSONArray()
    /**
     * Copy of cropRectangleDisplayOnly that onDraw takes on each frame.
     */
    private var rect: Rect? = null
    /**
     * Written only as a side effect of createDynamicRectWithAspectRatioForCamera, which must run
     * before mountViewFinder calls startAutoFocus.
     */
    private var autoFocusRect: RectF? = null

    /**
     * Set only on the API 28-and-below save path. It is deleted after a successful crop, so on
     * newer APIs it stays null.
     */
    private var fileTemp: File? = null
    private var viewFinderRectangle: ViewFinderRectangle? = null

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first grant result is examined. A granted camera permission leaves the activity
        // running.
        if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            // The rationale can only be shown while 'Never ask again' has not been checked.
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.CAMERA
                )
            ) {
                // Both denial branches end the same way: endActivityAndReturnError only calls
                // finish, so the caller gets no result intent and no error code.
                endActivityAndReturnError(ERROR_CAMERA_PERMISSION_DENIED_ONCE)
                return
            }

            endActivityAndReturnError(ERROR_CAMERA_PERMISSION_DENIED_PERMANENTLY)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // init looks up views, so it must run after setContentView has inflated the layout.
        setContentView(R.layout.activity_camera)
        init()

        cameraView = findViewById(R.id.camera)
        // Ties camera open and close to this activity's lifecycle, so onCameraOpened can fire
        // again after each resume.
        cameraView!!.setLifecycleOwner(this)

        setupCameraListeners(cameraView!!)
    }

    private fun init() {
        imgCameraCapture = findViewById(R.id.imgCameraCapture)
        imgGalleryOption = findViewById(R.id.imgGalleryOption)
        imgcancelOption = findViewById(R.id.imgcancelOption)
        imgGalleryOption!!.setOnClickListener {
            // ImageProvider passes the chosen bitmap, or null when nothing is picked. Null does
            // nothing.
            ImageProvider(this).getImage(ImageSource.GALLERY) {
                if (it != null) {
                    // The bitmap is stored first so CropImage gets a Uri. The crop result comes
                    // back in onActivityResult under CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                    val imageUri = saveImage(it)
                    if (imageUri != null) {
                        CropImage.activity(imageUri).start(this)
                    } else {
                        Toast.makeText(
                            this@CameraActivity,
                            "Image not found. Please try again.",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
        }
        imgcancelOption!!.setOnClickListener {
            // Finishes without setResult, so the caller receives RESULT_CANCELED.
            finish()
        }

    }

    /**
     * Writes the bitmap as a PNG into Pictures/QR Contact/Scanned Images and returns a Uri to it.
     * It returns null if the write throws on the old path or the MediaStore insert fails on the
     * new one. Callers must pass a non-null bitmap.
     */
    fun saveImage(finalBitmap: Bitmap?): Uri? {

        var fname: String
        var imageUri: Uri? = null
        // Up to Android 9 the file is written directly into the public Pictures folder. From
        // Android 10 on, it goes through MediaStore with a relative path.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            val root =
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString()
            val myDir = File("$root/QR Contact/Scanned Images")
            myDir.mkdirs()
            val generator = Random()
            var n = 10000
            // nextInt(10000) yields 0 to 9999, so names look like Image-42.jpg. A clash with an
            // existing file is resolved by deleting the old one.
            n = generator.nextInt(n)
            fname = "Image-$n.jpg"
            fileTemp = File(myDir, fname)
            if (fileTemp!!.exists()) fileTemp!!.delete()
            try {
                FileOutputStream(fileTemp!!).use { out ->
                    finalBitmap!!.compress(Bitmap.CompressFormat.PNG, 100, out)
                    out.flush()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
            // Asks the media scanner to index the new file so galleries can see it. The callback
            // only logs the path and uri.
            MediaScannerConnection.scanFile(
                this, arrayOf(fileTemp.toString()), null
            ) { path, uri ->
                Log.i("ExternalStorage", "Scanned $path:")
                Log.i("ExternalStorage", "-> uri=$uri")
            }
            // The authority must match a FileProvider declared for this package, or getUriForFile
            // throws IllegalArgumentException.
            val authority = packageName + ".provider"
            imageUri = FileProvider.getUriForFile(this, authority, fileTemp!!)


        } else {
            val generator = Random()
            var n = 10000
            n = generator.nextInt(n)
            fname = "Image-$n.jpg"
            val values = ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, fname)
                put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                put(
                    MediaStore.Images.Media.RELATIVE_PATH,
                    "Pictures/QR Contact/Scanned Images/"
                )
                put(MediaStore.Images.Media.IS_PENDING, 1)
            }
            val collection =
                MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
            // insert returns null on failure. The let block is then skipped and null reaches the
            // caller, which shows a toast.
            imageUri = contentResolver.insert(collection, values)
            imageUri?.let {
                contentResolver.openOutputStream(it).use { out ->
                    finalBitmap!!.compress(Bitmap.CompressFormat.PNG, 100, out!!)
                }
                values.clear()
                values.put(MediaStore.Images.Media.IS_PENDING, 0)
                contentResolver.update(it, values, null, null)
            }


        }
        return imageUri
    }

    /**
     * Logs under TAG and appends the message to nativeLogsJson. A null message throws at the
     * non-null assertion.
     */
    public fun nativeLog(str: String?) {
        Log.d(TAG, str!!)
        nativeLogsJson.put(str)
    }

    private fun setupCameraListeners(cameraView: CameraView) {
        cameraView.addCameraListener(object : CameraListener() {

            // Order matters: the camera is configured first, then the shutter is armed, then the
            // viewfinder is sized from the now laid-out view.
            override fun onCameraOpened(cameraOptions: CameraOptions) {
                nativeLog("onCameraOpened: camera opened, will now setup sensors")
                setupCamera(cameraView, cameraOptions)
                setupCameraButtons(cameraView)
                mountViewFinder(cameraView)
                try {
                    cameraMetadataLogs.put("cameraHeight", cameraView.height)
                    cameraMetadataLogs.put("cameraWidth", cameraView.width)
                } catch (e: JSONException) {
                }
            }

            override fun onCameraClosed() {
            }

            // The picture itself goes through HomeMainActivity.setImageResultData. The result
            // intent only carries a DUMMYDATA marker with RESULT_OK.
            override fun onPictureTaken(pictureResult: PictureResult) {
                val message = "onPictureTaken: A snapshot of the preview window was taken with size: " + pictureResult.size
                HomeMainActivity.setImageResultData(pictureResult)
                var intent = Intent()
                intent.putExtra("DUMMYDATA", "dummy")
                setResult(Activity.RESULT_OK, intent)
                finish()
            }

            override fun onCameraError(cameraException: CameraException) {
            }

        })
    }

    fun mountViewFinder(cameraView: CameraView?) {

        try {
            // Example for a 1080x1920 view: left = 75, padded width = 1080 - 150 = 930, half
            // height = (930 / 1.55 / 2) = 300, centre = 960, giving Rect(75, 660, 1005, 1260).
            var rect = createDynamicRectWithAspectRatioForCamera(cameraView!!.width, cameraView.height)
            cropRectangleDisplayOnly = Rect(rect.left, rect.top, rect.right, rect.bottom)

            nativeLog("setupDynamicCropRectangle: creating viewFinder for display. cropRectangleDisplayOnly is: $cropRectangleDisplayOnly")

            // The overlay is added to CameraView only on the first open. Later opens just
            // invalidate it so onDraw picks up the new rectangle.
            if (viewFinderRectangle == null) {
                val viewFinder = ViewFinderRectangle(this)
                viewFinderRectangle = viewFinder
                cameraView.addView(viewFinder)
            } else {
                viewFinderRectangle!!.invalidate()
            }
            cameraView.startAutoFocus(autoFocusRect!!)
        } catch (e: Exception) {

        }
    }


    /**
     * Overlay view that tints the whole preview, clears the crop rectangle to transparent, and
     * strokes corner brackets around it.
     */
    private inner class ViewFinderRectangle(context: Context?) : View(context) {

        private val overlayPaint = Paint(Paint.ANTI_ALIAS_FLAG)
        private val clearPaint: Paint = Paint()
        private val blueRectPaint: Paint = Paint()

        init {
            overlayPaint.setColor(resources.getColor(R.color.colorPrimary))
            // An alpha of 90 out of 255 makes the tint roughly 35% opaque.
            overlayPaint.setAlpha(90)
            overlayPaint.style = Paint.Style.FILL
            // CLEAR wipes the pixels it covers to transparent, which cuts the window through the
            // tint.
            clearPaint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
            blueRectPaint.style = Paint.Style.STROKE
            blueRectPaint.setStrokeWidth(10F)
            blueRectPaint.setColor(resources.getColor(R.color.colorPrimaryDark))
            blueRectPaint.strokeJoin = Paint.Join.MITER
        }

        override fun onDraw(canvas: Canvas) {
            // Reads the activity's shared rectangle on every draw, so invalidate alone is enough
            // to show a new size.
            rect = cropRectangleDisplayOnly

            if (rect != null) {
                canvas.drawPaint(overlayPaint)
                if (rect != null) {
                    canvas.drawRect(rect!!, clearPaint)
                }
                canvas.drawPath(
                    createCornersPath(
                        rect!!.left,
                        rect!!.top,
                        rect!!.right,
                        rect!!.bottom,
                        VIEWFINDER_CORNER_LENGTH
                    ),
                    blueRectPaint
                )
            }
        }

        /**
         * Builds four L-shaped brackets, each arm cornerLength long. moveTo starts a new subpath,
         * so the brackets are not joined by lines. With Rect(75, 660, 1005, 1260) and 100, the
         * top-left bracket runs (75,760) to (75,660) to (175,660).
         */
        private fun createCornersPath(
            x1: Int,
            y1: Int,
            x2: Int,
            y2: Int,
            cornerLength: Int?
        ): Path {
            val topLeft = Path()
            topLeft.moveTo(x1.toFloat(), (y1 + cornerLength!!).toFloat())
            topLeft.lineTo(x1.toFloat(), y1.toFloat())
            topLeft.lineTo((x1 + cornerLength).toFloat(), y1.toFloat())
            topLeft.moveTo((x2 - cornerLength).toFloat(), y1.toFloat())
            topLeft.lineTo(x2.toFloat(), y1.toFloat())
            topLeft.lineTo(x2.toFloat(), (y1 + cornerLength).toFloat())
            topLeft.moveTo(x1.toFloat(), (y2 - cornerLength).toFloat())
            topLeft.lineTo(x1.toFloat(), y2.toFloat())
            topLeft.lineTo((x1 + cornerLength).toFloat(), y2.toFloat())
            topLeft.moveTo((x2 - cornerLength).toFloat(), y2.toFloat())
            topLeft.lineTo(x2.toFloat(), y2.toFloat())
            topLeft.lineTo(x2.toFloat(), (y2 - cornerLength).toFloat())
            return topLeft
        }
    }

    /**
     * Crop rectangle for bitmaps: 17% side margins, with height derived from the width minus 2.3
     * margins. For a 1000x2000 bitmap: left = 170, 1000 - 391 = 609, half height = (609 / 1.55 /
     * 2) = 196, giving Rect(170, 804, 830, 1196).
     */
    private fun createDynamicRectWithAspectRatio(width: Int, height: Int): Rect {
        val left = (width * 17) / 100

        val heightCenter = height / 2

        val widthWithPadding = width - (left * 2.3)
        // The aspect ratio will be the default one, aka we compute the heightFromCenter using the given width.
        val heightFromCenter = (widthWithPadding / VIEWFINDER_DEFAULT_RATIO / 2.toDouble()).toInt()
        nativeLog("createDynamicRectWithAspectRatio: width $width height $height heightCenter $heightCenter heightFromCenter $heightFromCenter")
        return Rect(
            left,
            heightCenter - heightFromCenter,
            width - left,
            heightCenter + heightFromCenter
        )
    }

    /**
     * Same shape as the display rectangle with 7% margins. It also stores the result as a float
     * RectF in autoFocusRect for startAutoFocus.
     */
    private fun createDynamicRectWithAspectRatioForCamera(width: Int, height: Int): Rect {
        val left = (VIEWFINDER_LEFT_RIGHT_PADDING_PERCENTAGE * width) / 100

        val heightCenter = height / 2

        val widthWithPadding = width - (left * 2)
        // The aspect ratio will be the default one, aka we compute the heightFromCenter using the given width.
        val heightFromCenter = (widthWithPadding / VIEWFINDER_DEFAULT_RATIO / 2.toDouble()).toInt()
        nativeLog("createDynamicRectWithAspectRatio: width $width height $height heightCenter $heightCenter heightFromCenter $heightFromCenter")

        autoFocusRect = RectF(
            left.toFloat(),
            (heightCenter - heightFromCenter).toFloat(),
            (width - left).toFloat(),
            (heightCenter + heightFromCenter).toFloat()
        )

        return Rect(
            left,
            heightCenter - heightFromCenter,
            width - left,
            heightCenter + heightFromCenter
        )
    }


    /**
     * Returns the cropped image URI as a string under both IMAGEURI and
     * INTENT_SCANNED_IMAGE_RESULT, tagged with SOURCE "crop", then finishes.
     */
    fun endActivityAndReturnResult(imageUri: Uri) {

        val intent = Intent()
        intent.putExtra("SOURCE", "crop")
        intent.putExtra("IMAGEURI", imageUri.toString())
        intent.putExtra(INTENT_SCANNED_IMAGE_RESULT, imageUri.toString())
        setResult(Activity.RESULT_OK, intent)
        this.finish()
    }

    private fun endActivityAndReturnError(errorMessage: String) {
        finish()
    }

    /**
     * If the bitmap is wide and short enough that the half height exceeds height / 2, top goes
     * negative and createBitmap throws IllegalArgumentException.
     */
    private fun cropBitmapUsingCropRect(bitmap: Bitmap): Bitmap {
        val cropRect: Rect =
            createDynamicRectWithAspectRatio(bitmap.width, bitmap.height)
        nativeLog("cropBitmapUsingCropRect: cameraPreviewBitmap croprect " + cropRect.left + " " + cropRect.top + " " + cropRect.right + " " + cropRect.bottom)
        return Bitmap.createBitmap(
            bitmap,
            cropRect.left,
            cropRect.top,
            cropRect.width(),
            cropRect.height()
        )
    }

    /**
     * Runs on every camera open and forces picture mode: Camera2, GL preview, back lens, JPEG, no
     * flash, HDR, audio or shutter sound. The preview frame rate is set to the device maximum.
     */
    fun setupCamera(cameraView: CameraView?, cameraOptions: CameraOptions) {
        cameraView!!.setMode(Mode.PICTURE)
        cameraView.engine = Engine.CAMERA2
        cameraView.setExperimental(true)
        cameraView.preview = Preview.GL_SURFACE
        cameraView.useDeviceOrientation = true
        cameraView.facing = Facing.BACK
        cameraView.flash = Flash.OFF
        cameraView.whiteBalance = WhiteBalance.AUTO
        cameraView.hdr = Hdr.OFF
        cameraView.pictureFormat = PictureFormat.JPEG
        cameraView.audio = Audio.OFF
        cameraView.playSounds = false

        val maxFps = cameraOptions.previewFrameRateMaxValue
        cameraView.previewFrameRate = maxFps

        if (cameraOptions.isAutoFocusSupported) {
            // Snapshot metering is turned off only when autofocus is supported, and tap-to-focus
            // is mapped in that same case.
            cameraView.setPictureSnapshotMetering(false)
            cameraView.mapGesture(Gesture.TAP, GestureAction.AUTO_FOCUS)
        }

        if (cameraOptions.isZoomSupported) {
            // Zoom is reset to 0, meaning no zoom, each time the camera opens.
            cameraView.zoom = 0F
            cameraView.mapGesture(Gesture.PINCH, GestureAction.ZOOM)
        }
        nativeLog("setupCamera: completed. Max fps: $maxFps")
    }

    fun setupCameraButtons(cameraView: CameraView?) {
        imgCameraCapture!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // isTakingPicture blocks a second tap while a capture is in progress.
                // alreadyTookPicture blocks any tap after the first capture.
                if (!alreadyTookPicture && !cameraView!!.isTakingPicture) {
                    alreadyTookPicture = true

                    cameraView.takePicture()
                }
            }
        })



    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            val result = CropImage.getActivityResult(data)
            if (resultCode == Activity.RESULT_OK) {
                // Only the file from the API 28-and-below path is deleted. A MediaStore entry made
                // on newer APIs stays in the gallery.
                fileTemp?.delete()
                if (result != null) {
                    val uri = result.uri
                    endActivityAndReturnResult(uri);
                } else {
                    Toast.makeText(
                        this,
                        "Something went wrong. Please try again.",
                        Toast.LENGTH_SHORT
                    ).show()
                }


            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE && result != null) {
                val error = result.error
                Log.e(TAG, "Crop failed", error)
                Toast.makeText(
                    this,
                    "Something went wrong. Please try again.",
                    Toast.LENGTH_SHORT
                ).show()

            }
        }
    }

    companion object{
        val INTENT_COMPRESS_QUALITY = "default_compress_quality"
        val INTENT_NATIVE_LOGS = "camera_native_logs"
        val INTENT_CAMERA_METADATA_LOGS = "camera_metadata_logs"
        val ERROR_CAMERA_PERMISSION_DENIED_ONCE = "CAMERA_PERMISSION_DENIED_ONCE"
        val ERROR_CAMERA_PERMISSION_DENIED_PERMANENTLY = "CAMERA_PERMISSION_DENIED_PERMANENTLY"
        val INTENT_PERMISSION_ERROR = "camera_permission_error"
        val INTENT_SCANNED_IMAGE_RESULT = "scanned_image_uri"
        /**
         * Arm length in pixels of each corner bracket drawn by createCornersPath.
         */
        private const val VIEWFINDER_CORNER_LENGTH = 100
        private const val VIEWFINDER_CORNER_WIDTH = 10
        private const val VIEWFINDER_CROPPED_JPEG_QUALITY = 70

        /**
         * Width-to-height ratio of the viewfinder: the height is the padded width divided by 1.55.
         */
        private val VIEWFINDER_DEFAULT_RATIO = 1.55
    }

    /**
     * Serializes the CardInfo with Gson into the CARD_INFO extra, then finishes with RESULT_OK.
     */
    private fun getProfileInfo(info: CardInfo) {
        Log.e("json", Gson().toJson(info))
        var intent = Intent().apply {
            putExtra("CARD_INFO", "" + Gson().toJson(info))
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

}
