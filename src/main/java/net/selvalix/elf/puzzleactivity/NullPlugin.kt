/*
 * Implements PuzzlePlugin with no behaviour of its own. Every callback is empty, and every query
 * returns a fixed value, so a puzzle using it runs only on the caller's default handling.
 */
package net.selvalix.elf.puzzleactivity

import android.graphics.Point
import android.view.View
import android.widget.ImageView
import net.selvalix.elf.scratchingactivity.ScratchView
import net.selvalix.elf.scratchingactivity.ViewAndAnimation
import net.selvalix.elf.svg.Image
import net.selvalix.elf.svg.PuzzlePiece

class NullPlugin : PuzzlePlugin {
    override fun addPuzzlePieces(pieces: Map<String, PuzzlePiece>) {
    }

    override fun getPuzzleThresholdFactor(): Float {
        return 3.0f
    }

    override fun setAnimations(animations: Map<String, ViewAndAnimation>) {
    }

    override fun setScratchView(scratchableView: ScratchView) {
    }

    override fun onScratchSuccess() {
    }

    override fun prepareViews() {
    }

    override fun onPuzzleFinished() {
    }

    override fun onPuzzleLifted(piece: PuzzlePiece) {
    }

    override fun onPuzzleDropped(piece: PuzzlePiece) {
    }

    override fun onPause() {
    }

    /**
     * Returns 0.0f regardless of the scratch view set.
     */
    override fun getScratchWinPercentage(): Float {
        return 0.0f
    }

    override fun controlsFinishing(): Boolean {
        return false
    }

    /**
     * Returns false for every drop, leaving placement to the caller.
     */
    override fun onPieceDropped(puzzlePiece: PuzzlePiece, view: View, droppedLocation: Point): Boolean {
        return false
    }

    /**
     * Pieces may always be dragged.
     */
    override fun allowsPuzzlePiecesToBeDragged(): Boolean {
        return true
    }

    /**
     * Ignores the listener and returns itself, so no finish is ever reported from this plugin.
     */
    override fun setPluginFinisherListener(onPuzzleFinishedByPluginListener: OnPuzzleFinishedByPluginListener): PuzzlePlugin {
        return this
    }

    override fun shouldFinallyHideImagesShownOnPlacement(): Boolean {
        return true
    }

    override fun onPiecePlaced(puzzlePiece: PuzzlePiece) {
    }

    override fun onImageViewCreated(image: Image, imageView: ImageView) {

    }
}
