package com.norrolio.reachmePlus.vcard.fragments

import android.app.Fragment
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.ImageFormat
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.gms.vision.Frame
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import com.norrolio.reachmePlus.vcard.Activities.HomeMainActivity
import com.norrolio.reachmePlus.vcard.R
import com.otaliastudios.cameraview.CameraView

import java.nio.ByteBuffer

/**
 * The live QR scan of HomeMainActivity.ScanContactCard: the camera preview's frames go through the
 * barcode detector, and the first frame that holds a contact code is handed to
 * HomeMainActivity.readQR, as a QR picture from the gallery is. Scanning stops once a card is
 * found.
 */
class ScanFragment : Fragment() {

    var cameraView: CameraView? = null
    var barcodeDetector: BarcodeDetector? = null

    // Set on the camera's frame thread, read there and on the main thread.
    @Volatile
    var isCardFound = false

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val mView = inflater.inflate(R.layout.fragment_scan, container, false)
        cameraView = mView.findViewById(R.id.camera_scan)
        barcodeDetector = BarcodeDetector.Builder(activity)
            .setBarcodeFormats(Barcode.QR_CODE)
            .build()
        cameraView!!.addFrameProcessor { frame -> scanFrame(frame) }
        return mView
    }

    override fun onResume() {
        super.onResume()
        cameraView?.open()
    }

    override fun onPause() {
        cameraView?.close()
        super.onPause()
    }

    override fun onDestroyView() {
        cameraView?.destroy()
        barcodeDetector?.release()
        super.onDestroyView()
    }

    // Runs on the camera's frame thread. The frame's bytes are valid only until this returns, so
    // the picture handed on is made here.
    private fun scanFrame(frame: com.otaliastudios.cameraview.frame.Frame) {
        if (isCardFound || frame.dataClass != ByteArray::class.java || frame.format != ImageFormat.NV21) {
            return
        }
        val data: ByteArray = frame.getData()
        val width = frame.size.width
        val height = frame.size.height
        val visionFrame = Frame.Builder()
            .setImageData(ByteBuffer.wrap(data), width, height, ImageFormat.NV21)
            .build()
        val barcodes = barcodeDetector?.detect(visionFrame) ?: return
        for (i in 0 until barcodes.size()) {
            if (barcodes.valueAt(i).contactInfo != null) {
                isCardFound = true
                val bitmap = toBitmap(data, width, height)
                activity?.runOnUiThread {
                    (activity as? HomeMainActivity)?.readQR(bitmap)
                }
                return
            }
        }
    }

    // The picture is the frame's luminance plane (the first width x height bytes of NV21) in grey,
    // which is all a QR code needs.
    private fun toBitmap(nv21: ByteArray, width: Int, height: Int): Bitmap {
        val pixels = IntArray(width * height)
        for (i in pixels.indices) {
            val y = nv21[i].toInt() and 0xff
            pixels[i] = Color.rgb(y, y, y)
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
    }
}
