/*
 * Builds a JRect from an SVG rect element. It takes the id, scales the coordinates by scaleFactor
 * and rounds them, and reads the fill color from the style attribute. Any coordinate that is
 * missing or non-numeric raises a RuntimeException naming the attribute and its value.
 */
package net.selvalix.elf.svg

import android.graphics.Color

import java.util.regex.Pattern

import org.xmlpull.v1.XmlPullParser

class JRectParser(private val scaleFactor: Float) {
    companion object {
        private const val XLINK = "http://www.w3.org/1999/xlink"
    }

    /**
     * Captures a # and the hex digits after fill:, so fill:#00ff00;stroke:none gives #00ff00.
     */
    private val fillColorPattern = Pattern.compile(".*\\W*fill:(#[abcdefABCDEF0123456789]+).*")

    fun buildJRectFromAttributes(xrp: XmlPullParser, currentLayer: Layer?):JRect {
        return JRect(
            parseStringValue(xrp, "id"),
            parseValue(xrp, "x"),
            parseValue(xrp, "y"),
            parseValue(xrp, "width"),
            parseValue(xrp, "height"),
            getRealColor(xrp))
    }

    private fun parseStringValue(xrp: XmlPullParser, attributeName:String):String {
        return xrp.getAttributeValue(null, attributeName)
    }

    private fun parseValue(xrp: XmlPullParser, attributeName: String):Int{
        val attributeValue = xrp.getAttributeValue(null, attributeName)
        try{
            // Math.round on a Float returns an Int and rounds halves up, the same as ImageParser.
            return Math.round(scaleFactor * attributeValue.toFloat())
        }
        catch (e:Exception){
            throw RuntimeException("error parsing attribute '$attributeName'='$attributeValue'")
        }
    }

    // fill color from the style attribute, red if none is given
    private fun getRealColor(xrp: XmlPullParser): Int {
        val style = parseStringValue(xrp, "style")
        val matcher = fillColorPattern.matcher(style)
        // Color.parseColor accepts only the hex lengths it knows, so other digit counts throw.
        return Color.parseColor(if(matcher.find()){ matcher.group(1)!! } else { "#ffff0000" })
    }
}
