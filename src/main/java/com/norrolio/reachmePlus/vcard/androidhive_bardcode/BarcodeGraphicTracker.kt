package com.norrolio.reachmePlus.vcard.androidhive_bardcode

import com.google.android.gms.vision.Detector
import com.google.android.gms.vision.Tracker
import com.google.android.gms.vision.barcode.Barcode

/**
 * Follows one barcode across frames: a new barcode is reported to the listener, and its graphic
 * stays on the overlay while the barcode is in view.
 */
class BarcodeGraphicTracker(
    private val mOverlay: GraphicOverlay<BarcodeGraphic>,
    private val mGraphic: BarcodeGraphic,
    private val listener: BarcodeGraphicTrackerListener?
) : Tracker<Barcode>() {

    interface BarcodeGraphicTrackerListener {
        fun onScanned(barcode: Barcode)
    }

    override fun onNewItem(id: Int, item: Barcode) {
        mGraphic.id = id
        listener?.onScanned(item)
    }

    override fun onUpdate(detectionResults: Detector.Detections<Barcode>, item: Barcode) {
        mOverlay.add(mGraphic)
        mGraphic.updateItem(item)
    }

    override fun onMissing(detectionResults: Detector.Detections<Barcode>) {
        mOverlay.remove(mGraphic)
    }

    override fun onDone() {
        mOverlay.remove(mGraphic)
    }
}
