/*
 * Drives a puzzle episode in which six snowflake drops must be placed. Placing a piece whose file
 * name contains "drop" starts its looping snowflake animation and a dropping motion, and hides the
 * matching snow on the ground, which reappears 4500 ms later. Once six distinct drops have landed,
 * the elf looks left and right and plays its animation, and 7000 ms later the finish listener is
 * called. The elf images are found by file name when views are created, and they start hidden, as
 * do all animation views.
 */
package net.selvalix.elf.puzzleactivity.plugins

import android.graphics.Point
import android.os.Handler
import android.view.View
import android.widget.ImageView

import com.dancingsquirrel.elf.R

import java.util.EnumMap
import java.util.EnumSet
import java.util.Locale

import net.selvalix.elf.puzzleactivity.DropMover
import net.selvalix.elf.puzzleactivity.NarratorLauncher
import net.selvalix.elf.puzzleactivity.OnPuzzleFinishedByPluginListener
import net.selvalix.elf.puzzleactivity.PuzzlePlugin
import net.selvalix.elf.puzzleactivity.SoundHelper
import net.selvalix.elf.scratchingactivity.ScratchView
import net.selvalix.elf.scratchingactivity.ViewAndAnimation
import net.selvalix.elf.svg.Image
import net.selvalix.elf.svg.PuzzlePiece

class Door16Plugin(private val handler: Handler,
                   narratorLauncher: NarratorLauncher?,
                   private val soundHelper: SoundHelper) : PuzzlePlugin {

    /**
     * Filled by onImageViewCreated; show and hide expect the requested ElfImage key to be present
     * and throw otherwise.
     */
    private val views = EnumMap<ElfImage, ImageView>(ElfImage::class.java)
    private var onPuzzleFinishedByPluginListener: OnPuzzleFinishedByPluginListener? = null
    /**
     * A set, so placing the same drop twice counts only once toward the six needed.
     */
    private val triggeredDrops = EnumSet.noneOf<Drop>(Drop::class.java)
    private var animations: Map<String, ViewAndAnimation>? = null

    override fun onImageViewCreated(image: Image, imageView: ImageView) {
        val filenameWithoutExtension = image.filenameWithoutExtension
        for (elfImage in ElfImage.values()) {
            // Matching is exact and case-sensitive against the enum constant names, e.g. a file
            // named elf_left maps to elf_left.
            if (elfImage.name == filenameWithoutExtension) {
                views[elfImage] = imageView
                imageView.visibility = View.INVISIBLE
            }
        }
    }

    override fun addPuzzlePieces(pieces: Map<String, PuzzlePiece>) {

    }


    override fun prepareViews() {
        show(ElfImage.elf_start)
        soundHelper.playSound(R.raw.wind_und_heul)
    }

    override fun setScratchView(scratchableView: ScratchView) {

    }

    override fun setAnimations(animations: Map<String, ViewAndAnimation>) {
        this.animations = animations
        // Every animation view is hidden here; onPiecePlaced and the elf sequence make them
        // visible again.
        for (viewAndAnimation in animations.values) {
            viewAndAnimation.imageView?.setVisibility(View.INVISIBLE)
        }
    }

    override fun onPieceDropped(puzzlePiece: PuzzlePiece, view: View, droppedLocation: Point): Boolean {
        return false
    }

    override fun onPuzzleDropped(piece: PuzzlePiece) {

    }

    override fun onPuzzleLifted(piece: PuzzlePiece) {

    }

    override fun onPiecePlaced(puzzlePiece: PuzzlePiece) {
        val piece = puzzlePiece.from
        val piecefileNameNoSuffix = piece!!.filenameWithoutExtension

        if (piecefileNameNoSuffix.contains("drop")) {
            // fromPuzzlePieceName upper-cases the whole file name and looks it up, so the name
            // must be drop1 to drop6 in any case. For example, Drop3 gives DROP3 and the key
            // snowflake3, while any other name containing drop throws.
            val drop = Drop.fromPuzzlePieceName(piecefileNameNoSuffix)
            val snowOnGroundImageView = puzzlePiece.imageViewToShowWhenPieceWasPlaced!!
            // The ground snow stays hidden while the flake falls and is shown again in
            // onSnowflakeDropped.
            snowOnGroundImageView.visibility = View.INVISIBLE
            val animationKey = drop.snowflakeAnimKey
            val animationAndView = animations!![animationKey]
            // If no animation is registered under the key, the drop is never counted, so the
            // episode cannot reach six.
            if (animationAndView != null) {
                animationAndView.imageView?.setVisibility(View.VISIBLE)
                val playTime = 15
                animationAndView.playInLoop(playTime)
                handler.postDelayed({ onSnowflakeDropped(drop, snowOnGroundImageView) }, 4500L)
                val dropMover = DropMover(animationAndView, handler, 40)
                dropMover.startDropping()
            }
        }
    }

    private fun onSnowflakeDropped(drop: Drop, snowOnGroundImageView: ImageView?) {
        triggeredDrops.add(drop)
        snowOnGroundImageView!!.visibility = View.VISIBLE
        // Checks for exactly 6, the number of Drop constants; the set cannot grow past that.
        if (triggeredDrops.size == 6) {
            onAllDropsHaveFallen()
        }
    }

    private fun onAllDropsHaveFallen() {
        playElfWatchAnimation()
        handler.postDelayed({ finishEpisode() }, 7000)
    }

    private fun playElfWatchAnimation() {
        soundHelper.playSound(R.raw.schulterzucken)
        // Timeline from this call: at 500 ms the elf looks left, at 2000 ms it looks right, and at
        // 4000 ms both poses are hidden and the "elf" animation plays, all before finishEpisode at
        // 7000 ms.
        handler.postDelayed({
            hide(ElfImage.elf_start)
            show(ElfImage.elf_left)
        }, 500)
        handler.postDelayed({
            hide(ElfImage.elf_left)
            show(ElfImage.elf_right)
        }, 2000)
        handler.postDelayed({
            hide(ElfImage.elf_left)
            hide(ElfImage.elf_right)
            // Throws if setAnimations was not called or has no "elf" entry.
            val elfAnim = animations!!["elf"]
            elfAnim!!.imageView?.visibility = View.VISIBLE
            elfAnim.playAndRecycle {  }
        }, 4000)
    }

    private fun finishEpisode() {
        // Throws unless setPluginFinisherListener was called first; controlsFinishing reports the
        // same condition.
        onPuzzleFinishedByPluginListener!!.onPuzzleFinishedByPlugin()
    }

    override fun getScratchWinPercentage(): Float {
        return 0f
    }

    override fun shouldFinallyHideImagesShownOnPlacement(): Boolean {
        return false
    }

    override fun getPuzzleThresholdFactor(): Float {
        return 900f
    }

    override fun onPuzzleFinished() {

    }

    override fun onScratchSuccess() {

    }

    override fun allowsPuzzlePiecesToBeDragged(): Boolean {
        return false
    }

    override fun onPause() {

    }

    override fun controlsFinishing(): Boolean {
        return onPuzzleFinishedByPluginListener != null
    }

    override fun setPluginFinisherListener(onPuzzleFinishedByPluginListener: OnPuzzleFinishedByPluginListener): PuzzlePlugin {
        this.onPuzzleFinishedByPluginListener = onPuzzleFinishedByPluginListener
        return this
    }

    private fun show(e: ElfImage): ImageView? {
        val view = views[e]
        view!!.visibility = View.VISIBLE
        return view
    }

    private fun hide(e: ElfImage): ImageView? {
        val view = views[e]
        view!!.visibility = View.INVISIBLE
        return view
    }

    private enum class ElfImage {

        elf_start, elf_left, elf_right
    }

    enum class Drop(private val index: Int) {

        DROP1(1), DROP2(2), DROP3(3), DROP4(4), DROP5(5), DROP6(6);

        val snowflakeAnimKey: String
            get() = "snowflake" + index

        companion object {

            fun fromPuzzlePieceName(name: String): Drop {
                // Locale.US keeps the upper-casing independent of the device language.
                val upperCaseName = name.uppercase(Locale.US)
                return Drop.valueOf(upperCaseName)
            }
        }
    }

}
