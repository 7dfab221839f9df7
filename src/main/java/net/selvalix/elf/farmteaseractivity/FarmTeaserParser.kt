/*
 * Builds the farm teaser's image layers from an svg asset. The constructor opens the file through
 * AssetXmlParserContainer, turns on namespace processing and gives the parser to an SvgSceneParser
 * for both layers. Because use closes the container when init ends, the two getters only ask the
 * SvgSceneParser made inside it.
 */
package net.selvalix.elf.farmteaseractivity

import android.content.Context
import net.selvalix.elf.svg.AssetXmlParserContainer
import net.selvalix.elf.svg.Image
import net.selvalix.elf.svg.SvgSceneParser
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

class FarmTeaserParser(context: Context, scaleFactor: Float, svgFilename: String) {
    private enum class Layers {
        FOREGROUND,
        BACKGROUND
    }

    private lateinit var sceneParser: SvgSceneParser<Layers>

    init {
        AssetXmlParserContainer(context)
            .use {
                    parserContainer ->
                val parser = parserContainer.getParser(svgFilename)
                try {
                    // If namespaces cannot be turned on, the error is printed and the scene is
                    // still built.
                    parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true)
                } catch (e: XmlPullParserException) {
                    e.printStackTrace()
                }
                // values() lists FOREGROUND and then BACKGROUND, in declaration order.
                this.sceneParser = SvgSceneParser(parser, Layers.values().toList(), scaleFactor)
            }
    }

    val foregroundImages: List<Image>
        get() = this.sceneParser.getImages(Layers.FOREGROUND)

    val backgroundImages: List<Image>
		get() = this.sceneParser.getImages(Layers.BACKGROUND)
}
