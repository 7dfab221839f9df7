/*
 * Reads the door's SVG scene from the app assets once, at construction, and splits its images into
 * foreground, flashlight and background layers, each exposed as a list.
 */
package net.selvalix.elf.flashlightactivity

import android.content.Context

import net.selvalix.elf.svg.AssetXmlParserContainer
import net.selvalix.elf.svg.Image
import net.selvalix.elf.svg.SvgSceneParser

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

class FlashlightParser(context: Context, scaleFactor: Float, svgFilename: String) {
    /**
     * Contains types of a layer to differentiate between foreground, scratchable and background.
     */
    private enum class ScratchLayers {
        FOREGROUND, FLASHLIGHT, BACKGROUND
    }

    private var sceneParser: SvgSceneParser<ScratchLayers>? = null

    val foregroundImages: List<Image>
        get() = sceneParser!!.getImages(ScratchLayers.FOREGROUND)

    /**
     * Unlike the other two getters, this one returns a copy made by toList.
     */
    val flashlightImages: List<Image>
        get() = sceneParser!!.getImages(ScratchLayers.FLASHLIGHT).toList()

    val backgroundImages: List<Image>
        get() = sceneParser!!.getImages(ScratchLayers.BACKGROUND)

    init {
        // use closes the asset container when the block ends, so the getters read only what
        // SvgSceneParser has already taken in.
        AssetXmlParserContainer(context).use { container ->
            val parser = container.getParser(svgFilename)
            try {
                // If the parser rejects namespace processing, the error is printed and parsing
                // goes ahead without it.
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true)
            } catch (e: XmlPullParserException) {
                e.printStackTrace()
            }

            sceneParser = SvgSceneParser(parser, ScratchLayers.values().asList(), scaleFactor)
        }
    }
}
