/*
 * Parses the calendar SVG scene once, splitting its images into four layers: one background, the
 * doors keyed by Door.Id, one smoke image and the list of elves.
 */
package net.selvalix.elf.doorsactivity

import net.selvalix.elf.svg.Image
import net.selvalix.elf.svg.SvgSceneParser
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

/**
 * Reads the calendar scene in its constructor. Door images are named "door<N>_closed".
 */
class DoorsSvgFileLoader(xrp: XmlPullParser, scaleFactor: Float) {
    val backgroundImage: Image
    val imagesDoors: Map<Door.Id, Image>
    val smokeImage: Image
    val elfImages: List<Image>

    enum class Layers {
        BACKGROUND, DOORS, SMOKE, ELVES
    }

    init {
        try {
            // Namespace processing must be switched on before parsing starts; if the parser
            // refuses, the error is only printed and parsing goes on.
            xrp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true)
        } catch (e: XmlPullParserException) {
            e.printStackTrace()
        }
        val svgParser = SvgSceneParser(xrp, Layers.values().toList(), scaleFactor)
        // first() throws NoSuchElementException when a layer has no image, so the scene needs a
        // background and a smoke image.
        backgroundImage = svgParser.getImages(Layers.BACKGROUND).first()
        imagesDoors = svgParser.getImages(Layers.DOORS).associateBy {
            // For example "door3_closed" becomes "door3", then "DOOR3", then Door.Id.DOOR3; a name
            // with no matching id makes valueOf throw, and of two images with the same id the
            // later one wins.
            Door.Id.valueOf(it.filenameWithoutExtension.substringBefore("_").uppercase())
        }
        smokeImage = svgParser.getImages(Layers.SMOKE).first()
        elfImages = svgParser.getImages(Layers.ELVES)
    }
}
