/*
 * Parses a painting SVG asset and indexes its images by layer, then by file name without
 * extension. The constructor opens the asset, enables namespace processing and builds
 * SvgSceneParser over all four layers. It closes the container in finally, then reads every
 * layer's images from that parser. If two images in one layer share a file name, the later one
 * replaces the earlier.
 */
package net.selvalix.elf.thxpaintingactivity

import android.content.Context

import java.util.EnumMap
import java.util.HashMap

import net.selvalix.elf.svg.AssetXmlParserContainer
import net.selvalix.elf.svg.Image
import net.selvalix.elf.svg.SvgSceneParser

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

class ThxPaintSvgFileParser(context: Context, scaleFactor: Float, svgFileName: String)
{
    enum class ThxPaintLayers {
        DRAWING_OVERLAY,
        FOREGROUND,
        BUCKETS,
        BACKGROUND
    }

    private val layers: Map<ThxPaintLayers, Map<String, Image>>

    init {
        val xpc = AssetXmlParserContainer(context)
        val svgParser: SvgSceneParser<ThxPaintLayers>
        try {
            val parser = xpc.getParser(svgFileName)
            try {
                // A rejected feature is only logged, and parsing goes on without namespace
                // processing.
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true)
            } catch (e: XmlPullParserException) {
                e.printStackTrace()
            }

            svgParser = SvgSceneParser(parser, ThxPaintLayers.values().toList(), scaleFactor)
        }
        finally {
            xpc.close()
        }

        val result = EnumMap<ThxPaintLayers, MutableMap<String, Image>>(
                ThxPaintLayers::class.java)

        // Every layer gets a map, even an empty one, so getLayerImages never hits a missing key.
        for (layerName in ThxPaintLayers.values()) {
            val images = svgParser.getImages(layerName)
            val layerMap = HashMap<String, Image>()
            for (image in images) {
                val filenameWithoutExtension = image.filenameWithoutExtension
                // Duplicate names overwrite: the last image with a given name wins.
                layerMap[filenameWithoutExtension] = image
            }
            result[layerName] = layerMap
        }
        layers = result
    }

    fun getLayerImages(layer: ThxPaintLayers): Map<String, Image> {
        return layers[layer]!!
    }

}
