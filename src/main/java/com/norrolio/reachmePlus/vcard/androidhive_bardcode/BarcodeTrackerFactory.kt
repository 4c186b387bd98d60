/*
 * Supplies one tracker per barcode detected by a multi-barcode processor: each gets its own
 * BarcodeGraphic on the shared overlay, and all report through the single listener passed in.
 */
package com.norrolio.reachmePlus.vcard.androidhive_bardcode

import com.google.android.gms.vision.MultiProcessor
import com.google.android.gms.vision.Tracker
import com.google.android.gms.vision.barcode.Barcode

class BarcodeTrackerFactory(
    private val mGraphicOverlay: GraphicOverlay<BarcodeGraphic>,
    private val listener: BarcodeGraphicTracker.BarcodeGraphicTrackerListener
) : MultiProcessor.Factory<Barcode> {

    override fun create(barcode: Barcode): Tracker<Barcode> {
        val graphic = BarcodeGraphic(mGraphicOverlay)
        return BarcodeGraphicTracker(mGraphicOverlay, graphic, listener)
    }

}
