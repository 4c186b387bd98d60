/*
 * Decodes camera image bytes into bitmaps, crops them to a centred band, and saves them to shared
 * picture storage. The asynchronous decodeBitmap runs the synchronous overload on a WorkerHandler
 * thread and posts the result back through a Handler made on the calling thread. The synchronous
 * overload works out the rotation, picks a power-of-two sample size from a bounds-only pass,
 * decodes, and then rotates or mirrors. saveImage writes a PNG to a file on API 28 and below, and
 * through MediaStore on newer versions.
 */
package com.norrolio.reachmePlus.vcard.Utility

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.Rect
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.provider.MediaStore
import android.util.Log

import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface

import com.otaliastudios.cameraview.BitmapCallback
import com.otaliastudios.cameraview.internal.ExifHelper
import com.otaliastudios.cameraview.internal.WorkerHandler

import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.Random

import org.json.JSONArray

class BitmapUtils {
    private val VIEWFINDER_DEFAULT_RATIO = 1.55

     /**
      * Passes fresh Options, so the bounds fields are never shared with a caller's Options object.
      */
     fun toBitmap(maxWidth :Int, maxHeight :Int, data: ByteArray, rotation :Int, callback: BitmapCallback) {
        decodeBitmap(data, maxWidth, maxHeight, BitmapFactory.Options(), rotation, callback)
    }

    /***
     * Decodes on a worker thread and delivers the result on the calling thread's handler.
     */
     fun decodeBitmap(source: ByteArray,
                      maxWidth: Int,
                      maxHeight: Int,
                      options: BitmapFactory.Options,
                      rotation: Int,
                      callback: BitmapCallback)
            {
        // Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, such as the main thread; the callback then runs on that thread.
        val ui = Handler()
        WorkerHandler.execute({
            val bitmap = decodeBitmap(source, maxWidth, maxHeight, options, rotation)
            ui.post({ callback.onBitmapReady(bitmap) })
        })
    }

     fun decodeBitmap(source: ByteArray,
                      maxWidth: Int, maxHeight: Int,
                      options: BitmapFactory.Options,
                      rotation: Int): Bitmap? {
        var maxWidth = maxWidth
        var maxHeight = maxHeight
        // A limit of zero or below means no limit. When both limits end up as MAX_VALUE, the
        // bounds pass and sampling are skipped.
        if (maxWidth <= 0) maxWidth = Integer.MAX_VALUE
        if (maxHeight <= 0) maxHeight = Integer.MAX_VALUE
        var orientation: Int = 0
        var flip: Boolean = false
        // A rotation of -1 means the orientation is read from EXIF. Any other value is used as
        // degrees, with no mirroring.
        if (rotation == -1) {
            var stream: InputStream? = null
            var failed = false
            try {
                stream = ByteArrayInputStream(source)
                val exif = ExifInterface(stream!!)
                val flag = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL)
                orientation = ExifHelper.getOrientation(flag)
                // ExifHelper turns the flag into degrees. Only the four mirrored EXIF orientations
                // set flip.
                flip = flag == ExifInterface.ORIENTATION_FLIP_HORIZONTAL ||
                        flag == ExifInterface.ORIENTATION_FLIP_VERTICAL ||
                        flag == ExifInterface.ORIENTATION_TRANSVERSE ||
                        flag == ExifInterface.ORIENTATION_TRANSPOSE
            } catch (e: IOException) {
                Log.e("decodeBitmap:", "could not get orientation from EXIF.", e)
                failed = true
            } finally {
                if (stream != null) {
                    try {
                        stream.close()
                    } catch (e: Exception) {
                    }

                }
            }
            // Falls back to no rotation and no flip, so a half-read EXIF result is never applied.
            if (failed) {
                orientation = 0
                flip = false
            }
        } else {
            orientation = rotation
            flip = false
       }

        var bitmap: Bitmap? = null
        try {
            if (maxWidth < Integer.MAX_VALUE || maxHeight < Integer.MAX_VALUE) {
                // A bounds-only decode fills outWidth and outHeight without allocating pixels.
                options.inJustDecodeBounds = true
                BitmapFactory.decodeByteArray(source, 0, source.size, options)
                // These names are swapped here and swapped again in the computeSampleSize call.
                // For orientation 0 it sees the raw outWidth and outHeight; for 90 or 270 it sees
                // them exchanged, matching the image after rotation.
                var realWidth = options.outHeight
                var realHeight = options.outWidth
                if (orientation % 180 != 0) { // Rotated by 90 or 270
                    realWidth = options.outWidth
                    realHeight = options.outHeight
                }
                options.inSampleSize = computeSampleSize(realHeight, realWidth,
                        maxWidth, maxHeight)
                options.inJustDecodeBounds = false
                bitmap = BitmapFactory.decodeByteArray(source, 0, source.size,
                        options)
            } else {
                // Do not downscale.
                bitmap = BitmapFactory.decodeByteArray(source, 0, source.size)
            }
            // Rotates first, then mirrors horizontally. The filtered copy replaces the decoded
            // bitmap, which is recycled to free its memory at once.
            if ((orientation != 0 || flip) && bitmap != null) {
                val matrix = Matrix()
                matrix.setRotate(orientation.toFloat())
                if (flip) matrix.postScale(-1f, 1f)
                val temp = bitmap!!
                bitmap = Bitmap.createBitmap(temp, 0, 0, temp.width, temp.height, matrix, true)
                temp.recycle()
            }
        } catch (e: OutOfMemoryError) {
            // Running out of memory yields null rather than a crash, so every caller must handle a
            // null bitmap.
            bitmap = null
        }

        return bitmap
    }

    private fun computeSampleSize(width: Int, height: Int,
                          maxWidth: Int, maxHeight: Int): Int {
        var inSampleSize = 1
        if (height > maxHeight || width > maxWidth) {
            // The loop keeps doubling while either side is still at or above its limit, so both
            // end strictly below. Example: 4000x3000 with 1000x1000 limits gives 1, 2, 4 (1000 is
            // not below 1000), then 8, which yields 500x375.
            while (height / inSampleSize >= maxHeight
                    || width / inSampleSize >= maxWidth) {
                inSampleSize *= 2
            }
        }
        return inSampleSize
    }

    fun cropBitmapUsingCropRect(bitmap: Bitmap): Bitmap{

        // The crop band is centred vertically. Its height depends only on the bitmap width, so
        // createBitmap throws if the bitmap is shorter than the band.
        val cropRect = createDynamicRectWithAspectRatio(bitmap.width, bitmap.height)
        val finalBitmap: Bitmap

        nativeLog("cropBitmapUsingCropRect: cameraPreviewBitmap croprect " + cropRect.left + " " + cropRect.top + " "
                + cropRect.right + " " + cropRect.bottom)


        finalBitmap = Bitmap.createBitmap(bitmap, cropRect.left, cropRect.top, cropRect.width(), cropRect.height())
                return finalBitmap

    }

    private fun createDynamicRectWithAspectRatio(width: Int, height: Int): Rect {

        val leftOffset: Int
        val widthDynamic = width


        // Example for 1000x2000: leftOffset is 170, heightCenter is 1000, and heightFromCenter is
        // (1000 - 391) / 1.55 / 2 = 196. That gives Rect(170, 804, 830, 1196), a 660x392 band.
        leftOffset = widthDynamic * 17 / 100
        val heightCenter = height / 2
        val heightFromCenter = ((widthDynamic - leftOffset.toDouble() * 2.3) / VIEWFINDER_DEFAULT_RATIO / 2).toInt()
        nativeLog("createDynamicRectWithAspectRatio: width " + width + " height " + height + " heightCenter " + heightCenter + " heightFromCenter " + heightFromCenter)
        return Rect(leftOffset, heightCenter - heightFromCenter, widthDynamic - leftOffset, heightCenter + heightFromCenter)
    }

    fun saveImage(finalBitmap: Bitmap?, context: Context): Uri? {

        // API 28 and below write straight to the public Pictures directory; newer versions go
        // through MediaStore.
        if (Build.VERSION.SDK_INT <= 28) {
            val root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString()
            val myDir = File("$root/QR Contact/Scanned Images")
            myDir.mkdirs()
            val generator = Random()
            // The name is random in 0..9999, so it can collide with an earlier file. A name that
            // is already in use is drawn again.
            var n = 10000
            // bound keeps 10000 because n is reused for the drawn number.
            val bound = n
            n = generator.nextInt(n)
            var fname = "Image-$n.jpg"
            var fileTemp = File(myDir, fname)
            while (fileTemp.exists()) {
                n = generator.nextInt(bound)
                fname = "Image-$n.jpg"
                fileTemp = File(myDir, fname)
            }

            try {
                // compress writes PNG data; the quality value 100 has no effect for PNG. use
                // closes the stream even if writing throws.
                FileOutputStream(fileTemp).use { out ->
                    finalBitmap!!.compress(Bitmap.CompressFormat.PNG, 100, out)
                    out.flush()
                }

            } catch (e: Exception) {
                e.printStackTrace()
                // Any write failure returns null, and the media scan is skipped.
                return null
            }

            // Tell the media scanner about the new file so that it is
            // immediately available to the user.
            MediaScannerConnection.scanFile(context, arrayOf(fileTemp.toString()), null) { path, uri ->
                Log.i("ExternalStorage", "Scanned $path:")
                Log.i("ExternalStorage", "-> uri=$uri")
            }
            // The authority must match a FileProvider declared with packageName + ".provider", and
            // its paths must cover this directory; otherwise getUriForFile throws
            // IllegalArgumentException.
            return FileProvider.getUriForFile(context, context.packageName + ".provider", fileTemp)
        } else {
            val generator = Random()
            var n = 10000
            // The name is drawn once in this branch, with no check against existing entries.
            n = generator.nextInt(n)
            val fname = "Image-$n.jpg"

            val values = ContentValues()
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fname)
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
            values.put(MediaStore.Video.Media.RELATIVE_PATH, "Pictures/QR Contact/Scanned Images/")
            // These constants resolve to the shared MediaColumns names. IS_PENDING = 1 keeps the
            // entry hidden from other apps until the bytes are written.
            values.put(MediaStore.Video.Media.IS_PENDING, 1)

            val collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
            val imageUri = context.contentResolver.insert(collection, values)

            if (imageUri == null)
                // insert returns null when the provider refuses the row, so the caller gets null.
                return null

            context.contentResolver.openOutputStream(imageUri).use {
                finalBitmap!!.compress(Bitmap.CompressFormat.PNG, 100, it)
            }

            values.clear()
            // Clearing IS_PENDING publishes the finished image.
            values.put(MediaStore.Audio.Media.IS_PENDING, 0)
            context.contentResolver.update(imageUri, values, null, null)
            return imageUri
        }

    }

    /**
     * Only non-null strings reach Logcat, under the tag BitmapUtils.
     */
    fun nativeLog(str: String?) {
        val nativeLogsJson = JSONArray()
        if (str != null)
            Log.d("BitmapUtils", str)
        nativeLogsJson.put(str)
    }

}
