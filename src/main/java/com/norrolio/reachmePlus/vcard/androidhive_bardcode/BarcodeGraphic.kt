package com.norrolio.reachmePlus.vcard.androidhive_bardcode

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import com.google.android.gms.vision.barcode.Barcode

/**
 * Draws a frame around one detected barcode on the overlay.
 */
class BarcodeGraphic(overlay: GraphicOverlay<*>) : GraphicOverlay.Graphic(overlay) {
    var id = 0

    @Volatile
    var barcode: Barcode? = null
        private set

    private val rectPaint = Paint().apply {
        color = Color.GREEN
        style = Paint.Style.STROKE
        strokeWidth = 4.0f
    }

    /**
     * Keeps the latest detection of this barcode and redraws the overlay.
     */
    fun updateItem(barcode: Barcode) {
        this.barcode = barcode
        postInvalidate()
    }

    override fun draw(canvas: Canvas) {
        val box = barcode?.boundingBox ?: return
        val rect = RectF(scaleX(box.left.toFloat()), scaleY(box.top.toFloat()), scaleX(box.right.toFloat()), scaleY(box.bottom.toFloat()))
        canvas.drawRect(rect, rectPaint)
    }
}
