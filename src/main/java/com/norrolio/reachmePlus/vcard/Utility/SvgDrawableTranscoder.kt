/*
 * Lets Glide turn a decoded SVG into a PictureDrawable. It records the SVG's drawing into a
 * Picture and wraps the drawable in a SimpleResource for Glide to hand on.
 */
package com.norrolio.reachmePlus.vcard.Utility

import android.graphics.Picture
import android.graphics.drawable.PictureDrawable
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.resource.SimpleResource
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder
import com.caverock.androidsvg.SVG

class SvgDrawableTranscoder : ResourceTranscoder<SVG, PictureDrawable> {
    override fun transcode(toTranscode: Resource<SVG>): Resource<PictureDrawable> {
        val svg: SVG = toTranscode.get()
        // The SVG is recorded as drawing commands rather than pixels.
        val picture: Picture = svg.renderToPicture()
        val drawable = PictureDrawable(picture)
        return SimpleResource(drawable)
    }

    override fun getId(): String {
        return ""
    }
}
