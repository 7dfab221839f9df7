package net.selvalix.elf.farmteaseractivity

import android.content.Context
import net.selvalix.elf.svg.AssetXmlParserContainer
import net.selvalix.elf.svg.Image
import net.selvalix.elf.svg.SvgSceneParser
import org.xmlpull.v1.XmlPullParserException

/**
 * Parses the SVG asset once, at construction. Each image property then asks the parsed scene for
 * its layer on every access.
 */
class FarmTeaserParser(context: Context, scaleFactor: Float, svgFilename: String) {
    private enum class ScratchLayers {
        FOREGROUND,
        BACKGROUND
    }

    private lateinit var sceneParser: SvgSceneParser<ScratchLayers>

    init {
        // The container is closed when this block ends, after the scene parser has been built from
        // it.
        AssetXmlParserContainer(context)
            .use {
                    parserContainer ->
                val parser = parserContainer.getParser(svgFilename)
                try {
                    parser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", true)
                } catch (e: XmlPullParserException) {
                    e.printStackTrace()
                }
                this.sceneParser = SvgSceneParser(parser, ScratchLayers.values().toList(), scaleFactor)
            }
    }

    val foregroundImages: List<Image>
        get() = this.sceneParser.getImages(ScratchLayers.FOREGROUND)

    val backgroundImages: List<Image>
		get() = this.sceneParser.getImages(ScratchLayers.BACKGROUND)
}
