/*
 * Walks an Inkscape SVG with a pull parser once, during construction, sorting image elements into
 * per-layer lists and collecting every rect. Lists exist only for the names of the given enum
 * values, so each uppercased layer label must equal one of them. Images get a depthLevel that
 * increases in document order across all layers, so sorting by Image.compareTo restores drawing
 * order. Parse and IO errors are only logged, which keeps whatever was read so far, while unknown
 * layers and bad attributes throw.
 */
package net.selvalix.elf.svg

import android.util.Log

import java.io.IOException

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException

class SvgSceneParser<T : Enum<T>>(xrp: XmlPullParser,allPossibleValues: List<T>, val scaleFactor: Float){
    private val layerMap = HashMap<String, MutableList<Image>>()
    private var currentLayerImages: MutableList<Image>?=null
    val rects: MutableList<JRect> = ArrayList<JRect>()

    init {
        // layerMap gains keys only here, so these names are the only layers getListForLayer and
        // getImages can find.
        for(v in allPossibleValues) { layerMap[v.name] = ArrayList<Image>() }
        parseIt(xrp)
    }

    private fun parseIt(xrp: XmlPullParser){
        var currentLayer: Layer? = null
        var depthLevel = 0
        val parser = ImageParser(scaleFactor)
        val rectParser = JRectParser(scaleFactor)
        try {
            var eventType: Int = xrp.eventType
            while (eventType != XmlPullParser.END_DOCUMENT) {
                when (eventType) {
                    XmlPullParser.START_TAG -> {
                        when (xrp.name) {
                            "g" -> {
                                // Any g replaces currentLayer, whether it is a layer or not; a
                                // group that is not a layer has a null name and throws in
                                // getListForLayer.
                                currentLayer = Layer(xrp)
                                val layerName = currentLayer.layerName
                                currentLayerImages = getListForLayer(layerName)
                            }
                            "image" -> {
                                if(currentLayer == null){ throw RuntimeException("image outside of layer:" + xrp.name) }
                                val image = parser.buildImageFromAttributes(xrp, currentLayer)
                                image.depthLevel = depthLevel;
                                // The counter is shared by all layers, so the first image in the
                                // second layer continues from where the first layer stopped.
                                depthLevel += 1;
                                if(currentLayerImages == null){ throw RuntimeException("Image outside of layer: " + xrp.name); }
                                currentLayerImages!!.add(image);
                            }
                            "rect" ->{
                                val rect = rectParser.buildJRectFromAttributes(xrp, currentLayer)
                                rects.add(rect);
                            }
                        }
                    }
                    XmlPullParser.END_TAG ->{
                        // Closing a g clears the image list but not currentLayer, so a later image
                        // outside any group passes the first check and throws at the second.
                        if(xrp.name == "g"){ currentLayerImages = null; }
                    }
                }
                eventType = xrp.next()
            }
        } catch (e: IOException) {
            // The stack trace array is logged through its toString, and parsing stops with the
            // results collected so far.
            Log.e("Exception", e.stackTrace.toString())
        } catch (e: XmlPullParserException) {
            Log.e("Exception", e.stackTrace.toString())
        }
    }

    private fun getListForLayer(layerName:String?): MutableList<Image> {
        val images = layerMap[layerName];
        if(images == null){ throw RuntimeException("Couldn't find list for layer: '" + layerName + "'."); }
        return images;
    }

    /**
     * Throws if the value's name was not among allPossibleValues.
     */
    fun getImages(layer: Enum<T>): List<Image> { return layerMap[layer.name]!!; }
}
