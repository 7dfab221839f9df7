/*
 * Decides when the snow over the cave counts as cleared after the player drags the snow pieces
 * away. Each call measures every piece's distance from its starting point on screen. It notifies
 * the listener when all pieces pass a per-piece minimum and their average passes a larger one. No
 * state is kept between calls, so every call that meets the conditions notifies again.
 */
package net.selvalix.elf.puzzleactivity

import android.graphics.PointF
import net.selvalix.elf.main.ScreenHelper
import net.selvalix.elf.svg.PuzzlePiece

class CaveSnowBoss(
    private val screenHelper: ScreenHelper,
    private val onCaveFreigelegtListener: OnCaveFreigelegtListener) {
    /**
     * The limits scale with the screen; with scaleFactor 2 they are 600 for the average and 100
     * for each piece.
     */
    private val minAverageDstToCountAsFreigelegt: Float =
        MIN_AVERAGE_DST_TO_COUNT_AS_FREIGELEGT * screenHelper.scaleFactor
    private val minDstForEachPieceToCountAsFreigelegt: Float =
        MIN_DST_FOR_EACH_PIECE_TO_COUNT_AS_FREIGELEGT * screenHelper.scaleFactor

    fun checkIfSnowPiecesAllMovedAndFarEnough(pieces: Map<String, PuzzlePiece>) {

        // Every single piece has to be moved at least the minimum distance
        // and the average distance has to exceed its own minimum
        var sumDistance = 0f
        var foundPieceNotMovedFarEnough = false
        for (snowPiece in pieces.values) {
            val dstToOrigin = getDistanceToOrigin(snowPiece)

            sumDistance += dstToOrigin
            // The comparison is strict less-than, so a piece exactly at the minimum counts as
            // moved far enough.
            if (dstToOrigin < minDstForEachPieceToCountAsFreigelegt) {
                foundPieceNotMovedFarEnough = true
            }
        }
        // An empty map gives 0f / 0 = NaN; the comparison below is then false and the listener is
        // not called.
        val avgDst = sumDistance / pieces.values.size
        if (!foundPieceNotMovedFarEnough && avgDst > minAverageDstToCountAsFreigelegt) {
            onCaveFreigelegtListener.onCaveFreigelegt()
        }
    }

    /**
     * Distance between the original position of the piece and its current view position.
     */
    private fun getDistanceToOrigin(snowPiece: PuzzlePiece): Float {
        // The start point is the piece's source position shifted by stageShift, compared with the
        // view's current left and top; a piece moved 30 right and 40 down is 50 away.
        val x = snowPiece.from!!.position.x + screenHelper.stageShift.x
        val y = snowPiece.from!!.position.y + screenHelper.stageShift.y
        val imageView = snowPiece.imageViewForPuzzlePiece!!
        return PointF.length(
                x.toFloat() - imageView.left,
                y.toFloat() - imageView.top)
    }

    interface OnCaveFreigelegtListener {
        fun onCaveFreigelegt()
    }

    companion object {
        private const val MIN_AVERAGE_DST_TO_COUNT_AS_FREIGELEGT = 300
        private const val MIN_DST_FOR_EACH_PIECE_TO_COUNT_AS_FREIGELEGT = 50
    }
}
