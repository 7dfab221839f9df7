/*
 * Turns the attributes of one SVG image element into an Image. It scales x, y, width and height by
 * scaleFactor and rounds them to whole pixels. The file name and extension come from the xlink
 * href, and the label comes from the Inkscape namespace. The layer must already have a name,
 * because layerName is asserted non-null.
 */
package net.selvalix.elf.svg

import java.util.regex.Pattern
import kotlin.math.roundToInt

import org.xmlpull.v1.XmlPullParser

class ImageParser(private val scaleFactor: Float) {

    /**
     * Example: images/tree_1.png yields tree_1 and png; a last segment with characters other than
     * letters, digits and underscore does not match.
     */
    private val fileNamePattern = Pattern.compile(".+/([a-zA-Z_0-9]+)[.](png|jpg)")

    fun buildImageFromAttributes(xrp: XmlPullParser, currentLayer: Layer):Image {
        val shortFileName = getShortFileName(xrp)
        return Image(
            currentLayer.layerName!!,
            shortFileName[0],
            parseValue(xrp, "x"),
            parseValue(xrp, "y"),
            parseValue(xrp, "width"),
            parseValue(xrp, "height"),
            shortFileName[1],
            parseStringValue(xrp, "colorHex"),
            parseStringValue(xrp, "stateImages"),
            parseStringValue(xrp, "nameOverride"),
            null,
            getLabel(xrp)
        )
    }

    private fun parseStringValue(xrp: XmlPullParser, attributeName:String):String? {
        return xrp.getAttributeValue(null, attributeName)
    }

    private fun parseValue(xrp: XmlPullParser, attributeName: String):Int{
        val attributeValue = xrp.getAttributeValue(null, attributeName)
        try{
            // Example: with scaleFactor 0.5, a width of 101 gives 50.5, which rounds to 51.
            return (scaleFactor * attributeValue.toFloat()).roundToInt()
        }
        catch (e:Exception){
            // A missing attribute or non-numeric text ends up here, and the original exception is
            // not attached.
            throw RuntimeException("error parsing attribute '$attributeName'='$attributeValue'")
        }
    }

    private fun getShortFileName(xrp: XmlPullParser): Array<String> {
        val attributeValue = xrp.getAttributeValue("http://www.w3.org/1999/xlink", "href")
        val matcher = fileNamePattern.matcher(attributeValue)
        return if(matcher.find()){
            arrayOf(matcher.group(1)!!, matcher.group(2)!!)
        } else{ arrayOf("NO FILE FOUND", "EXT") }
    }

    private fun getLabel(xrp: XmlPullParser):String? {
        return xrp.getAttributeValue(Layer.INKSCAPE, "label")
    }
}
