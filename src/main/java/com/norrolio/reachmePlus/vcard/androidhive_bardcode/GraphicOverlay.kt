package com.norrolio.reachmePlus.vcard.androidhive_bardcode

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View

/**
 * A view drawn over the camera preview that holds one graphic per tracked barcode. Preview
 * coordinates are scaled to the view with the preview size given in setCameraInfo.
 */
class GraphicOverlay<T : GraphicOverlay.Graphic>(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val lock = Any()
    private var previewWidth = 0
    private var previewHeight = 0
    private val graphics = HashSet<T>()

    /**
     * One item drawn on the overlay; draw is called with the overlay's canvas.
     */
    abstract class Graphic(private val overlay: GraphicOverlay<*>) {

        abstract fun draw(canvas: Canvas)

        fun scaleX(horizontal: Float): Float = horizontal * overlay.widthScaleFactor()

        fun scaleY(vertical: Float): Float = vertical * overlay.heightScaleFactor()

        fun postInvalidate() {
            overlay.postInvalidate()
        }
    }

    fun clear() {
        synchronized(lock) { graphics.clear() }
        postInvalidate()
    }

    fun add(graphic: T) {
        synchronized(lock) { graphics.add(graphic) }
        postInvalidate()
    }

    fun remove(graphic: T) {
        synchronized(lock) { graphics.remove(graphic) }
        postInvalidate()
    }

    fun setCameraInfo(previewWidth: Int, previewHeight: Int) {
        synchronized(lock) {
            this.previewWidth = previewWidth
            this.previewHeight = previewHeight
        }
        postInvalidate()
    }

    private fun widthScaleFactor(): Float = if (previewWidth > 0) width.toFloat() / previewWidth else 1f

    private fun heightScaleFactor(): Float = if (previewHeight > 0) height.toFloat() / previewHeight else 1f

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        synchronized(lock) {
            for (graphic in graphics) {
                graphic.draw(canvas)
            }
        }
    }
}
