/*
 * Parses an SVG asset into scaled Image objects for the BACKGROUND layer, using SvgSceneParser.
 * createLoader opens an asset parser container and closes it in a finally block once the
 * constructor returns. All parsing therefore has to finish inside init, before the container
 * closes.
 */
package net.selvalix.elf.iximixiteaseractivity

import android.content.Context
import net.selvalix.elf.svg.AssetXmlParserContainer
import net.selvalix.elf.svg.Image
import net.selvalix.elf.svg.SvgSceneParser
import java.util.EnumMap
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

class IximixiTeaserSvgFileLoader(xrp: XmlPullParser?, scaleFactor: Float) {
    /**
     * Only BACKGROUND is stored, and init always fills it.
     */
    private val images: EnumMap<Layers, List<Image>> = EnumMap<Layers, List<Image>>(Layers::class.java)

    val backgroundImages: List<Image>
        get() = images[Layers.BACKGROUND]!!

    enum class Layers {
        BACKGROUND
    }

    companion object {
        fun createLoader(appContext: Context, scaleFactor: Float, svgFile: String): IximixiTeaserSvgFileLoader {
            var container: AssetXmlParserContainer? = null
            try {
                container = AssetXmlParserContainer(appContext)
                val parser = container.getParser(svgFile)
                return IximixiTeaserSvgFileLoader(parser, scaleFactor)
            } finally {
                // Closed both on success and when construction throws; the loader keeps only the
                // parsed images, not the parser.
                container!!.close()
            }
        }
    }

    init {
        try {
            // Namespace processing is switched on before parsing; if this fails, the stack trace
            // is printed and parsing continues without it.
            xrp!!.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true)
        } catch (e: XmlPullParserException) {
            e.printStackTrace()
        }
        val layers = Layers.values().toList()
        val svgParser = SvgSceneParser(xrp!!, layers, scaleFactor)
        images.put(Layers.BACKGROUND, svgParser.getImages(Layers.BACKGROUND))
    }
}
