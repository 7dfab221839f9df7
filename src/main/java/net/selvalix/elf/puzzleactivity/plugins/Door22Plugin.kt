/*
 * Plays a sound when views are prepared, then runs a snowfall sequence as pieces are placed.
 * Placing a piece whose source image name contains "drop" hides its ground snow, starts that
 * drop's looping snowflake animation and a DropMover, and posts a callback that shows the ground
 * snow 4500 ms later. Each landed drop is recorded in an EnumSet. Once all four drops have landed,
 * the finisher listener is called 7000 ms later. Every animation view is hidden as soon as the
 * animations map arrives. This map must be set before any piece is placed.
 */
package net.selvalix.elf.puzzleactivity.plugins

import android.graphics.Point
import android.os.Handler
import android.view.View
import android.widget.ImageView
import com.dancingsquirrel.elf.R
import net.selvalix.elf.puzzleactivity.DropMover
import net.selvalix.elf.puzzleactivity.NarratorLauncher
import net.selvalix.elf.puzzleactivity.OnPuzzleFinishedByPluginListener
import net.selvalix.elf.puzzleactivity.PuzzlePlugin
import net.selvalix.elf.puzzleactivity.SoundHelper
import net.selvalix.elf.scratchingactivity.ScratchView
import net.selvalix.elf.scratchingactivity.ViewAndAnimation
import net.selvalix.elf.svg.Image
import net.selvalix.elf.svg.PuzzlePiece
import java.util.EnumMap
import java.util.EnumSet
import java.util.Locale

class Door22Plugin(
    private val handler: Handler,
    narratorLauncher: NarratorLauncher?,
    private val soundHelper: SoundHelper
) : PuzzlePlugin {

    private val views = EnumMap<DoorPart, ImageView>(DoorPart::class.java)
    private var animations: Map<String, ViewAndAnimation>? = null
    /**
     * Holds the drops whose snowflake has landed. Because it is an EnumSet, a drop that lands
     * twice counts once, so the size can reach at most Drop.values().size, which is 4.
     */
    private val triggeredDrops = EnumSet.noneOf(Drop::class.java)
    private var onPuzzleFinishedByPluginListener: OnPuzzleFinishedByPluginListener? = null

    override fun prepareViews() {
        soundHelper.playSound(R.raw.flyby)
    }

    /**
     * Each animation view stays INVISIBLE until placing its matching drop piece makes it visible
     * in onPiecePlaced.
     */
    override fun setAnimations(animations: Map<String, ViewAndAnimation>) {
        this.animations = animations

        animations.values.forEach { viewAndAnimation: ViewAndAnimation ->
            viewAndAnimation.imageView?.visibility = View.INVISIBLE
        }
    }

    /**
     * Returns true only after setPluginFinisherListener has run. finishEpisode dereferences the
     * listener with !!, so the drop sequence can finish cleanly only in that case.
     */
    override fun controlsFinishing(): Boolean {
        return onPuzzleFinishedByPluginListener != null
    }

    override fun setPluginFinisherListener(onPuzzleFinishedByPluginListener: OnPuzzleFinishedByPluginListener): PuzzlePlugin {
        this.onPuzzleFinishedByPluginListener = onPuzzleFinishedByPluginListener
        return this
    }

    override fun addPuzzlePieces(pieces: Map<String, PuzzlePiece>) {
    }

    override fun shouldFinallyHideImagesShownOnPlacement(): Boolean {
        return false
    }

    /**
     * An image is registered and hidden only when its extension-less file name equals a DoorPart
     * constant name exactly, case included.
     */
    override fun onImageViewCreated(image: Image, imageView: ImageView) {
        val fileNameWithoutExtension = image.filenameWithoutExtension
        for (pane in DoorPart.values()) {
            if (pane.name == fileNameWithoutExtension) {
                views[pane] = imageView
                imageView.visibility = View.INVISIBLE
            }
        }
    }

    override fun onPuzzleDropped(piece: PuzzlePiece) {
    }

    override fun onPuzzleLifted(piece: PuzzlePiece) {
    }

    override fun onPiecePlaced(puzzlePiece: PuzzlePiece) {
        val fromPiece = puzzlePiece.from!!
        val fileNameWithoutExtension = fromPiece.filenameWithoutExtension

        // Pieces whose source name lacks "drop" are ignored here, so they never count toward
        // finishing.
        if (fileNameWithoutExtension.contains("drop")) {

            // For example, "drop3" becomes DROP3. A name that contains "drop" but is not exactly a
            // constant name makes valueOf throw IllegalArgumentException.
            val drop = Drop.fromPuzzlePieceName(fileNameWithoutExtension)

            // The ground snow starts hidden and is shown only when onSnowflakeDropped runs.
            val snowOnGroundImageView = puzzlePiece.imageViewToShowWhenPieceWasPlaced!!

            // this is the snow image on the ground
            snowOnGroundImageView.visibility = View.INVISIBLE

            // For example, DROP3 yields the key "snowflake3".
            val snowflakeAnimKey = drop.getSnowflakeAnimKey()

            // animations!! throws if setAnimations has not been called yet. If the key is missing,
            // the ground snow stays hidden and the drop is never recorded, so the four-drop finish
            // cannot happen.
            val snowflakeAnim = animations!![snowflakeAnimKey]

            if (null != snowflakeAnim) {
                val snowflakeView = snowflakeAnim.imageView
                snowflakeView?.setVisibility(View.VISIBLE);

                snowflakeAnim.playInLoop(50);

                // the snow on the ground appears once the snowflake has fallen
                handler.postDelayed({
                    onSnowflakeDropped(drop, snowOnGroundImageView)
                }, 4500)

                val dropMover = DropMover(snowflakeAnim, handler, 100)

                dropMover.startDropping()
            }
        }
    }

    private fun onSnowflakeDropped(drop: Drop, snowOnGroundImageView: ImageView) {
        triggeredDrops.add(drop)

        snowOnGroundImageView.visibility = View.VISIBLE

        // The check compares the count of distinct landed drops with the four Drop constants.
        if (triggeredDrops.size == Drop.values().size) {
            onAllDropsHaveFallen()
        }
    }

    private fun onAllDropsHaveFallen() {
        // The listener is called 7000 ms after the last distinct drop lands. The delay is posted
        // on the same handler as the landing callbacks.
        handler.postDelayed({
            finishEpisode()
        }, 7000)
    }

    private fun finishEpisode() {
        onPuzzleFinishedByPluginListener!!.onPuzzleFinishedByPlugin()
    }

    override fun getPuzzleThresholdFactor(): Float {
        return 900f
    }

    override fun getScratchWinPercentage(): Float {
        return 0f
    }

    override fun setScratchView(scratchableView: ScratchView) {
    }

    override fun onScratchSuccess() {
    }

    override fun allowsPuzzlePiecesToBeDragged(): Boolean {
        return false
    }

    override fun onPuzzleFinished() {
    }

    override fun onPause() {
    }

    override fun onPieceDropped(puzzlePiece: PuzzlePiece, view: View, droppedLocation: Point): Boolean {
        return false
    }

    private fun show(e: DoorPart): ImageView {
        val imageView = views[e]!!
        imageView.visibility = View.VISIBLE
        return imageView
    }

    private fun hide(e: DoorPart): ImageView {
        val imageView = views[e]!!
        imageView.visibility = View.INVISIBLE
        return imageView
    }

    private fun showAll(vararg theVisibleOnes: DoorPart) {
        for (e in theVisibleOnes) {
            show(e)
        }
    }

    private fun hideAll(vararg theInvisibleOnes: DoorPart) {
        for (e in theInvisibleOnes) {
            hide(e)
        }
    }

    /**
     * The index serves only to build the snowflake animation key.
     */
    enum class Drop(private val index: Int) {
        DROP1(1),
        DROP2(2),
        DROP3(3),
        DROP4(4);

        fun getSnowflakeAnimKey(): String {
            return "snowflake$index"
        }

        companion object {

            /**
             * Locale.US keeps uppercasing independent of the device locale. For example, a Turkish
             * locale would turn "i" into a dotted capital that matches no constant.
             */
            fun fromPuzzlePieceName(name: String): Drop {
                return Drop.valueOf(name.uppercase(Locale.US))
            }
        }
    }

    private enum class DoorPart {
    }
}
