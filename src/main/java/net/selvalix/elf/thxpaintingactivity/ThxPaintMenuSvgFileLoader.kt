/*
 * Reads a paint menu SVG asset into separate background and foreground image lists. createLoader
 * opens the asset and builds the loader inside try, so the container is closed even if parsing
 * throws. Both layers' images are pulled from SvgSceneParser during construction, before
 * createLoader closes the container.
 */
package net.selvalix.elf.thxpaintingactivity

import android.content.Context

import java.util.LinkedHashMap

import net.selvalix.elf.svg.AssetXmlParserContainer
import net.selvalix.elf.svg.Image
import net.selvalix.elf.svg.SvgSceneParser

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

class ThxPaintMenuSvgFileLoader(xrp: XmlPullParser?, scaleFactor: Float) {

    private val images: MutableMap<Layers, List<Image>> = LinkedHashMap()

    init {

        try {
            // A null parser throws NullPointerException here. A parser that rejects the feature
            // only logs the exception, and parsing continues.
            xrp!!.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true)
        } catch (e: XmlPullParserException) {
            e.printStackTrace()
        }

        val parser = SvgSceneParser(xrp!!, Layers.values().toList(), scaleFactor)

        images[Layers.BACKGROUND] = parser.getImages(Layers.BACKGROUND)
        images[Layers.FOREGROUND] = parser.getImages(Layers.FOREGROUND)
    }

    /**
     * Both getters can use !! because init always fills both keys.
     */
    val backgroundImages: List<Image>
        get() = images[Layers.BACKGROUND]!!

    val foregroundImages: List<Image>
        get() = images[Layers.FOREGROUND]!!

    enum class Layers {
        FOREGROUND,
        BACKGROUND
    }

    companion object {
        fun createLoader(appContext: Context, scaleFactor: Float, svgFile: String): ThxPaintMenuSvgFileLoader {
            val xpc = AssetXmlParserContainer(appContext)
            try {
                val parser = xpc.getParser(svgFile)
                return ThxPaintMenuSvgFileLoader(parser, scaleFactor)
            } finally {
                xpc.close()
            }
        }
    }
}
