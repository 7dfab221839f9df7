/*
 * Reads a g element's Inkscape attributes. Only groups marked as layers get a name, uppercased so
 * it can match the scene's enum names.
 */
package net.selvalix.elf.svg

import org.xmlpull.v1.XmlPullParser

class Layer(xrp: XmlPullParser) {
    companion object {
        const val INKSCAPE = "http://www.inkscape.org/namespaces/inkscape"
    }

    var layerName: String? = null
    init {
        if("layer" == xrp.getAttributeValue(INKSCAPE, "groupmode")) {
            layerName = xrp.getAttributeValue(INKSCAPE, "label").uppercase()
        }
    }
}
