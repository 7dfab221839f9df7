/*
 * Represents one bitmap placed in an SVG scene: its layer, scaled position and size, file name and
 * optional attributes. Images compare by depthLevel, which SvgSceneParser assigns. The init block
 * strips the first-frame suffix from animation names, and the frame getters work on that shortened
 * name.
 */
package net.selvalix.elf.svg

import android.graphics.Point

class Image(val layerName: String, fileNameWithoutExtension: String, x: Int, y: Int, w: Int, h: Int,
            val extension: String, val colorHex: String?, val stateImages: String?, val nameOverride:String?,
            var imageSourceDirectoryOverride:String?, val inkscapeLabel: String?)
    : Comparable<Image>{
    val position: Point = Point(x,y)
    val size: Point = Point(w,h)
    var depthLevel: Int = 0
    var puzzlePiece: PuzzlePiece? = null
    var filenameWithoutExtension:String

    init{
        // animation frames are stored without their "_0001" frame suffix
        var name = fileNameWithoutExtension
        // Example: anim_walk_0001 becomes anim_walk, but anim_walk_0002 keeps its suffix.
        if(name.startsWith("anim_") && name.endsWith("_0001")){
            name = name.substring(0, name.length - 5)
        }
        filenameWithoutExtension = name
    }

    fun getFileNameWithLayerAndExtension():String { return "$layerName/$filenameWithoutExtension.$extension" }

    fun isAnimation(): Boolean { return filenameWithoutExtension.startsWith("anim_") }

    fun getFrameName(): String {
        if(!isAnimation()){
            throw RuntimeException("tried to get frame name for non-animation image:" + layerName + "/" + filenameWithoutExtension);
        }
        else{
            // With the suffix already stripped in init, anim_walk yields walk; replace removes
            // every occurrence of each substring, not only the prefix.
            return filenameWithoutExtension.replace("anim_", "").replace("_0001", "")
        }
    }

    override fun compareTo(other: Image): Int {
        return this.depthLevel.compareTo(other.depthLevel)
    }

    /**
     * The new name runs through init again, so an anim_..._0001 name is shortened too; depthLevel
     * and puzzlePiece fall back to 0 and null.
     */
    fun cloneWithDifferentFilename(filename: String): Image{
        return Image(layerName, filename, position.x, position.y,
                size.x, size.y, extension, colorHex, stateImages,
                nameOverride, imageSourceDirectoryOverride,inkscapeLabel)
    }

    /**
     * Throws for a non-animation image unless nameOverride is set.
     */
    fun getAnimationKey(): String { return nameOverride ?: getFrameName() }

    fun getNameForTagOfImageView(): String { return nameOverride ?: filenameWithoutExtension }
}
