/*
 * Reads a scene SVG asset through SvgSceneParser, collecting images into five layers, and exposes
 * each layer as a property. The asset parser container is closed in finally, even when setup
 * throws. A failure to enable namespace processing is only printed. Each getter reads the parsed
 * layer again on every access.
 */
package net.selvalix.elf.tannenbaumactivity

import android.content.Context
import net.selvalix.elf.svg.AssetXmlParserContainer
import net.selvalix.elf.svg.Image
import net.selvalix.elf.svg.SvgSceneParser
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

class TannenbaumParser(context: Context, scaleFactor: Float, svgFilename: String) {
    private var sceneParser: SvgSceneParser<ScratchLayers>? = null

    /**
     * All values are handed to SvgSceneParser as the layers to collect, in declaration order.
     */
    private enum class ScratchLayers {
        FOREGROUND,
        STREICHHOLZ,
        SFLAMME,
        FLAMMEN,
        BACKGROUND,
    }

    init {
        val parserContainer = AssetXmlParserContainer(context)

        try {
            val pullParser = parserContainer.getParser(svgFilename)
            try {
                pullParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true)
            } catch (e: XmlPullParserException) {
                e.printStackTrace()
            }
            sceneParser = SvgSceneParser(pullParser, ScratchLayers.values().toList(), scaleFactor)
        } finally {
            parserContainer.close()
        }
    }

    val foregroundImages: List<Image>
        get() = sceneParser!!.getImages(ScratchLayers.FOREGROUND)

    /**
     * Takes the first image of its layer; an empty layer throws.
     */
    val streichholz: Image
        get() = sceneParser!!.getImages(ScratchLayers.STREICHHOLZ)[0]

    val sFlamme: Image
        get() = sceneParser!!.getImages(ScratchLayers.SFLAMME)[0]

    val flammen: List<Image>
        get() = sceneParser!!.getImages(ScratchLayers.FLAMMEN)

    val backgroundImages: List<Image>
        get() = sceneParser!!.getImages(ScratchLayers.BACKGROUND)
}
