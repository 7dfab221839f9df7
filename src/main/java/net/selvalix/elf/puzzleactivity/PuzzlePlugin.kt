/*
 * Lets a door-specific plugin take part in the puzzle flow. The activity reports each created
 * view, hands over the pieces and animations, and calls back when a piece is lifted, dropped,
 * placed or the puzzle finishes.
 */
package net.selvalix.elf.puzzleactivity

import android.graphics.Point
import android.view.View
import android.widget.ImageView

import net.selvalix.elf.scratchingactivity.ScratchView
import net.selvalix.elf.scratchingactivity.ViewAndAnimation
import net.selvalix.elf.svg.Image
import net.selvalix.elf.svg.PuzzlePiece

interface PuzzlePlugin {

    fun addPuzzlePieces(puzzlePieces: Map<String, PuzzlePiece>)
    fun setScratchView(scratchView: ScratchView)
    /**
     * Returns a PuzzlePlugin so setup can chain this call, as setupPuzzlePlugin does.
     */
    fun setPluginFinisherListener(onPuzzleFinishedByPluginListener: OnPuzzleFinishedByPluginListener): PuzzlePlugin
    fun allowsPuzzlePiecesToBeDragged(): Boolean
    /**
     * Returning true makes the activity skip its own distance check for this drop.
     */
    fun onPieceDropped(puzzlePiece: PuzzlePiece, view: View, droppedLocation: Point): Boolean
    fun prepareViews()
    fun onPuzzleDropped(puzzlePiece: PuzzlePiece)
    fun onPuzzleLifted(puzzlePiece: PuzzlePiece)
    fun onPiecePlaced(puzzlePiece: PuzzlePiece)
    fun onPuzzleFinished()
    fun shouldFinallyHideImagesShownOnPlacement(): Boolean
    /**
     * Multiplies the activity's placement threshold.
     */
    fun getPuzzleThresholdFactor(): Float
    fun onImageViewCreated(image: Image, imageView: ImageView)
    fun onScratchSuccess()
    fun getScratchWinPercentage(): Float
    fun setAnimations(animations: Map<String, ViewAndAnimation>)
    fun onPause()

    // whether the plugin itself decides when the puzzle is finished
    fun controlsFinishing(): Boolean
}
