package com.norrolio.reachmePlus.vcard.Utility

import android.graphics.drawable.PictureDrawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.ImageViewTarget
import com.bumptech.glide.request.target.Target

/**
 * A PictureDrawable cannot be drawn on a hardware layer, so the target ImageView switches to a
 * software layer while it shows an SVG, and back when the load fails.
 */
class SvgSoftwareLayerSetter<T> : RequestListener<T, PictureDrawable> {

    override fun onException(e: Exception?, model: T, target: Target<PictureDrawable>?, isFirstResource: Boolean): Boolean {
        imageView(target)?.setLayerType(View.LAYER_TYPE_NONE, null)
        return false
    }

    override fun onResourceReady(
        resource: PictureDrawable?, model: T, target: Target<PictureDrawable>?,
        isFromMemoryCache: Boolean, isFirstResource: Boolean
    ): Boolean {
        imageView(target)?.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        return false
    }

    private fun imageView(target: Target<PictureDrawable>?): ImageView? {
        return (target as? ImageViewTarget<*>)?.view
    }
}
