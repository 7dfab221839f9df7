/*
 * Holds a button's normal and pressed images, their bitmaps and its ImageView. The Image and
 * Bitmap pairs are set separately: setNormal and setPressed take an Image, while setNormalImage
 * and setPressedImage take a Bitmap.
 */
package net.selvalix.elf.puzzleactivity

import android.graphics.Bitmap
import android.widget.ImageView
import net.selvalix.elf.svg.Image

class Knopf(val name:String) {
    var imageView: ImageView? = null
    var pressedBitmap: Bitmap? = null
        private set
    var normalBitmap: Bitmap? = null
        private set
    var pressedImage: Image? = null
        private set
    private var normalImage: Image? = null

    fun setNormal(image: Image?) {
        this.normalImage = image
    }

    fun setPressed(image: Image?) {
        this.pressedImage = image
    }

    /**
     * Copies the normal image's fields, passing 0 for the fifth and sixth constructor arguments;
     * it throws if setNormal was never given a non-null image.
     */
    fun asImage(): Image {
        val normal = this.normalImage ?: error("normalImage is null")
        return Image(
                normal.layerName,
                normal.filenameWithoutExtension,
                normal.position.x,
                normal.position.y,
                0,
                0,
                normal.extension,
                normal.colorHex,
                normal.stateImages,
                normal.nameOverride,
                normal.imageSourceDirectoryOverride,
                normal.inkscapeLabel)
    }

    fun setPressedImage(pressedBitmap: Bitmap?) {
        this.pressedBitmap = pressedBitmap
    }

    fun setNormalImage(normalBitmap: Bitmap?) {
        this.normalBitmap = normalBitmap
    }
}
