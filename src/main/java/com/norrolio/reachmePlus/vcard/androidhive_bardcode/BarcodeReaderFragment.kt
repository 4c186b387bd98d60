/*
 * Camera barcode scanner built on the legacy Camera API and a Mobile Vision detector. onCreateView
 * stacks a GraphicOverlay on a SurfaceView and builds the detector, whose MultiProcessor takes
 * trackers from BarcodeTrackerFactory given the overlay and this fragment. onResume opens the
 * camera after a permission check and onPause releases it. The preview starts once both the camera
 * is open and the surface exists, whichever comes second. While scanning is true, each NV21
 * preview frame is wrapped and passed to the detector.
 */
package com.norrolio.reachmePlus.vcard.androidhive_bardcode

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.ImageFormat
import android.hardware.Camera
import android.os.Bundle
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.gms.vision.Frame
import com.google.android.gms.vision.MultiProcessor
import com.google.android.gms.vision.barcode.Barcode
import com.google.android.gms.vision.barcode.BarcodeDetector
import java.nio.ByteBuffer

/**
 * Shows the camera preview and hands every preview frame to a barcode detector. Each barcode the
 * detector finds is passed to the BarcodeReaderListener until scanning is paused.
 */
class BarcodeReaderFragment : Fragment(), SurfaceHolder.Callback, Camera.PreviewCallback,
    BarcodeGraphicTracker.BarcodeGraphicTrackerListener {

    interface BarcodeReaderListener {
        fun onScanned(barcode: Barcode?)
        fun onScannedMultiple(barcodes: List<Barcode>?)
        fun onBitmapScanned(sparseArray: SparseArray<Barcode>?)
        fun onScanError(errorMessage: String?)
        fun onCameraPermissionDenied()
    }

    /**
     * Overwritten from the arguments in onCreate; without arguments, autofocus stays on and flash
     * stays off.
     */
    private var autoFocus = true
    private var useFlash = false
    private var mListener: BarcodeReaderListener? = null
    /** The open camera while the fragment is resumed, else null. */
    var camera: Camera? = null
        private set
    private var detector: BarcodeDetector? = null
    private var surfaceView: SurfaceView? = null
    private var graphicOverlay: GraphicOverlay<BarcodeGraphic>? = null
    /**
     * Tells startCamera whether to start the preview now or leave it to surfaceCreated.
     */
    private var surfaceReady = false
    private var previewWidth = 0
    private var previewHeight = 0

    /**
     * Volatile, so a write from pauseScanning is seen by the frame and tracker callbacks on
     * whatever thread they run.
     */
    @Volatile
    private var scanning = true

    fun setListener(listener: BarcodeReaderListener) {
        mListener = listener
    }

    /**
     * Preview frames keep arriving but are no longer handed to the detector.
     */
    fun pauseScanning() {
        // onScanned also checks this flag, so results already inside the detector are dropped as
        // well.
        scanning = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            autoFocus = it.getBoolean(KEY_AUTO_FOCUS, true)
            useFlash = it.getBoolean(KEY_USE_FLASH, false)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layout = FrameLayout(requireContext())
        surfaceView = SurfaceView(requireContext())
        graphicOverlay = GraphicOverlay(requireContext())
        layout.addView(surfaceView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        layout.addView(graphicOverlay, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        surfaceView!!.holder.addCallback(this)

        val barcodeDetector = BarcodeDetector.Builder(requireContext()).build()
        barcodeDetector.setProcessor(MultiProcessor.Builder(BarcodeTrackerFactory(graphicOverlay!!, this)).build())
        detector = barcodeDetector
        return layout
    }

    override fun onResume() {
        super.onResume()
        // The permission is checked on every resume. Without it, the camera is not opened and the
        // listener is told; this fragment never asks for the permission itself.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            mListener?.onCameraPermissionDenied()
            return
        }
        startCamera()
    }

    /**
     * The camera is released on every pause, and onResume reopens it.
     */
    override fun onPause() {
        super.onPause()
        stopCamera()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The detector goes with the view. Frames that arrive afterwards find detector null and
        // are ignored.
        detector?.release()
        detector = null
    }

    private fun startCamera() {
        // cam stays local until it is fully set up; camera is assigned only near the end of the
        // try.
        var cam: Camera? = null
        try {
            cam = Camera.open()
            val parameters = cam.parameters
            if (autoFocus && parameters.supportedFocusModes?.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) == true) {
                parameters.focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
            }
            if (useFlash && parameters.supportedFlashModes?.contains(Camera.Parameters.FLASH_MODE_TORCH) == true) {
                parameters.flashMode = Camera.Parameters.FLASH_MODE_TORCH
            }
            parameters.previewFormat = ImageFormat.NV21
            cam.parameters = parameters
            // No preview size is chosen, so the camera's current size is read back. The frames and
            // the overlay's scaling both rely on it.
            previewWidth = cam.parameters.previewSize.width
            previewHeight = cam.parameters.previewSize.height
            graphicOverlay?.setCameraInfo(previewWidth, previewHeight)
            cam.setPreviewCallback(this)
            camera = cam
            // If the surface does not exist yet, surfaceCreated starts the preview later.
            if (surfaceReady) {
                startPreview()
            }
        } catch (e: Exception) {
            // A camera that failed before being assigned to camera is released here; once
            // assigned, stopCamera owns its release. Camera.open returning null when there is no
            // back-facing camera also ends up here.
            if (camera !== cam) {
                cam?.release()
            }
            mListener?.onScanError(e.message)
        }
    }

    private fun startPreview() {
        try {
            // camera may still be null if the surface appears before onResume opens it; the ?.
            // calls then do nothing and startCamera starts the preview.
            camera?.setPreviewDisplay(surfaceView!!.holder)
            camera?.startPreview()
        } catch (e: Exception) {
            mListener?.onScanError(e.message)
        }
    }

    private fun stopCamera() {
        camera?.let {
            // The callback is cleared before stopping, so no frame is delivered for a released
            // camera.
            it.setPreviewCallback(null)
            it.stopPreview()
            it.release()
        }
        camera = null
    }

    override fun onPreviewFrame(data: ByteArray?, camera: Camera?) {
        if (!scanning || data == null) return
        // NV21 and the preview size must match what startCamera set, or the detector reads the
        // bytes wrongly.
        val frame = Frame.Builder()
            .setImageData(ByteBuffer.wrap(data), previewWidth, previewHeight, ImageFormat.NV21)
            .build()
        detector?.receiveFrame(frame)
    }

    /**
     * Called for each barcode newly picked up by a tracker; ignored once scanning is paused.
     */
    override fun onScanned(barcode: Barcode) {
        if (scanning) {
            mListener?.onScanned(barcode)
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        surfaceReady = true
        startPreview()
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
    }

    /**
     * Only the preview stops; the camera stays open, and surfaceCreated restarts the preview on
     * it.
     */
    override fun surfaceDestroyed(holder: SurfaceHolder) {
        surfaceReady = false
        camera?.stopPreview()
    }

    companion object {
        private const val KEY_AUTO_FOCUS = "key_auto_focus"
        private const val KEY_USE_FLASH = "key_use_flash"

        /**
         * The flags are stored in the arguments, so they survive re-creation; the listener is not
         * stored there and must be set again.
         */
        fun newInstance(autoFocus: Boolean, useFlash: Boolean): BarcodeReaderFragment {
            val fragment = BarcodeReaderFragment()
            val args = Bundle()
            args.putBoolean(KEY_AUTO_FOCUS, autoFocus)
            args.putBoolean(KEY_USE_FLASH, useFlash)
            fragment.arguments = args
            return fragment
        }
    }
}
