package net.selvalix.elf.scratchingactivity

import android.content.Context
import android.util.Log
import logcat.LogPriority
import logcat.logcat
import net.selvalix.elf.svg.AssetXmlParserContainer
import net.selvalix.elf.svg.Image
import net.selvalix.elf.svg.SvgSceneParser
import org.xmlpull.v1.XmlPullParser
import kotlin.reflect.KClass

/**
 * Splits scratch scene into different background images assets.
 */
class ScratchablesParser(
    context: Context,
    scaleFactor: Float,
    svgFilename: String) {
    /**
     * Initialization into inkscape groups (please, make sure this groups exists and use the
     * following names in your inkscape scene)
     */
    private enum class ScratchLayers{
        /**
         * All four entries are passed to SvgSceneParser in this declaration order.
         */
        FOREGROUND,
        SCRATCHABLES,
        BEHINDSCRATCH,
        BACKGROUND,
    }

    /**
     * Background images whose inkscape label is the name of a [SnowFlake].
     */
    val snowflakes: Map<SnowFlake, Image>

    /**
     * Set of images to be setup as background and remain on back.
     */
    val backgroundImages: List<Image>

    /**
     * Set of images to be setup behind the scrachables and remain on back. (eg. the gift
     * presents underneats the wrapping paper)
     */
    val behindScratchImages: List<Image>

    /**
     * Set of images to be setup as foreground and remain on front. (eg. Santa's face)
     */
    val foregroundImages: List<Image>

    val scratchables: List<Scratchable>

    init {
        // use closes the container when the block ends, including when parsing throws.
        val sceneParser =  AssetXmlParserContainer(context).use {
            val xmlParser = it.getParser(svgFilename)
            try{
                xmlParser.setFeature(
                    XmlPullParser.FEATURE_PROCESS_NAMESPACES,
                    true);

                SvgSceneParser(xmlParser, ScratchLayers.values().toList(), scaleFactor)
            }catch (e: Exception){
                e.printStackTrace()
                throw IllegalStateException("unable to parse xml for scratchables page.")
            }
        }

        // Background images whose label names a SnowFlake are split off; each other label also
        // logs a failed conversion here.
        val (tmpSnowFlakeImages, bgImages) = sceneParser.getImages(ScratchLayers.BACKGROUND)
            .partition { it.inkscapeLabel.toSnowFlakeOrNull() != null }

        // mapNotNull drops nothing here, because partition kept only labels that convert; toMap
        // keeps the last image if two share a label.
        snowflakes = tmpSnowFlakeImages.mapNotNull { image ->
            image.inkscapeLabel.toSnowFlakeOrNull()?.let { snowFlake -> snowFlake to image
            }}.toMap()

        val tag = scratchablesParser.java.simpleName
        Log.d(scratchablesParser.java.simpleName, "--------[FLAKES]-----------")
        for ((key, value) in snowflakes) {
            Log.d(scratchablesParser.java.simpleName,
                "$key ---> ${value.layerName}/${value.filenameWithoutExtension}")
        }
        Log.d(scratchablesParser.java.simpleName, "--------[REST]-----------")
        for (image in bgImages) {
            Log.d(scratchablesParser.java.simpleName,
                "${image.layerName}/${image.filenameWithoutExtension}")
        }
        Log.d(tag, "---------END---------")

        backgroundImages = bgImages

        behindScratchImages = sceneParser.getImages(ScratchLayers.BEHINDSCRATCH)

        foregroundImages = sceneParser.getImages(ScratchLayers.FOREGROUND)

        // Every image in the SCRATCHABLES layer becomes a Scratchable, in the order the parser
        // returns them.
        scratchables = sceneParser.getImages(ScratchLayers.SCRATCHABLES)
            .map { Scratchable(it) }
    }
}

val scratchablesParser: KClass<ScratchablesParser> = ScratchablesParser::class
/**
 * The text lambda is always invoked, so the message is built even when the level is filtered out.
 */
private fun e(text: ()->String) { Log.e(scratchablesParser.java.simpleName, text()) }

/**
 * Returns the [SnowFlake] whose name equals this string, or null (logging it) if there is none.
 */
fun String?.toSnowFlakeOrNull():SnowFlake? =
    SnowFlake.values().fold(initial = null as SnowFlake?) {acum, sf -> acum ?:
        if (sf.name == this) sf else null}.also {
        if (it == null) {
            logcat("snowflake", LogPriority.DEBUG) { "Unabe to parse string to snowflake : $this" }
        }
    }
