/*
 * Glide decoder that parses an input stream into an SVG object and wraps it in a SimpleResource.
 * The width and height are ignored, so sizing is left to whatever renders the SVG.
 */
package com.norrolio.reachmePlus.vcard.Utility

import com.bumptech.glide.load.ResourceDecoder
import com.bumptech.glide.load.engine.Resource
import com.bumptech.glide.load.resource.SimpleResource
import com.caverock.androidsvg.SVG
import com.caverock.androidsvg.SVGParseException
import java.io.IOException
import java.io.InputStream

/**
 * Parses an SVG stream for Glide; SvgDrawableTranscoder then renders it.
 */
class SvgDecoder : ResourceDecoder<InputStream, SVG> {

    @Throws(IOException::class)
    override fun decode(source: InputStream, width: Int, height: Int): Resource<SVG> {
        try {
            return SimpleResource(SVG.getFromInputStream(source))
        } catch (ex: SVGParseException) {
            throw IOException("Cannot load SVG from stream", ex)
        }
    }

    /**
     * Glide puts this string into its cache keys, so it must stay stable and unique among
     * decoders.
     */
    override fun getId(): String {
        return "SvgDecoder.com.norrolio.reachmePlus.vcard.Utility"
    }
}
