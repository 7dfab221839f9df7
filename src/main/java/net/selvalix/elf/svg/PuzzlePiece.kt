/*
 * Tracks one puzzle piece: its start and target images, whether it has been placed, and the images
 * and views shown or hidden on placement.
 */
package net.selvalix.elf.svg

import android.view.View
import android.widget.ImageView

class PuzzlePiece(val name:String) {
    var from: Image? = null
    var to: Image? = null
    var isSuccessFullyPlaced: Boolean = false
    var imageToHideWhenPieceWasPlaced: Image? = null
    var imageToShowWhenPieceWasPlaced: Image? = null

    var imageViewForPuzzlePiece: ImageView? = null
    var imageViewToHideWhenPieceWasPlaced: ImageView? = null
    var imageViewToShowWhenPieceWasPlaced: ImageView? = null


    fun asImage(): Image{
        // Requires from to be set. The copy keeps from's position but has zero size and no
        // optional attributes.
        from?:throw IllegalStateException("")
        return Image(from!!.layerName, from!!.filenameWithoutExtension,
            from!!.position.x, from!!.position.y, 0, 0, from!!.extension,
            null, null, null, null,null)
    }

   fun setImageToShowWhenThePieceWasPlaced(placedImage:Image?) {
        imageToShowWhenPieceWasPlaced = placedImage
    }

    /**
     * Hides all three views and skips any that are not yet assigned.
     */
    fun hide() {
        imageViewToShowWhenPieceWasPlaced?.visibility = View.GONE
        imageViewToHideWhenPieceWasPlaced?.visibility = View.GONE
        imageViewForPuzzlePiece?.visibility = View.GONE
    }
}
