/*
 * Shows a scene of four sleeping elves at a table, built from SVG images whose file names match
 * the Item constants. Each matching ImageView is stored and hidden in onImageViewCreated, so that
 * must run before prepareViews reveals the table and sleepers, and each sleeper plays its own
 * snore when clicked. Dream bubbles then appear, after a delay on the first visit or at once
 * otherwise. Touching the dream bubble reports the puzzle finished through the listener passed to
 * setPluginFinisherListener. Delayed steps go to the shared handler tagged with this plugin, so
 * onPause cancels them.
 */
package net.selvalix.elf.puzzleactivity.plugins

import android.graphics.Point
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.ImageView
import com.dancingsquirrel.elf.R
import java.util.EnumMap
import net.selvalix.elf.narrator.NarratorBoss.StoryPage
import net.selvalix.elf.puzzleactivity.NarratorLauncher
import net.selvalix.elf.puzzleactivity.OnPuzzleFinishedByPluginListener
import net.selvalix.elf.puzzleactivity.PuzzlePlugin
import net.selvalix.elf.puzzleactivity.SoundPlayer
import net.selvalix.elf.scratchingactivity.ScratchView
import net.selvalix.elf.scratchingactivity.ViewAndAnimation
import net.selvalix.elf.svg.Image
import net.selvalix.elf.svg.PuzzlePiece

class Thanksgiving02Plugin(
    private val handler: Handler,
    private val narratorLauncher: NarratorLauncher,
    private val soundPlayer: SoundPlayer?,
    private val isFirstTime: Boolean
) : PuzzlePlugin {

    private var animations: Map<String, ViewAndAnimation?>? = null
    private var onPuzzleFinishedByPluginListener: OnPuzzleFinishedByPluginListener? = null
    private var puzzlePieces: Map<String, PuzzlePiece?>? = null
    /**
     * Filled only by onImageViewCreated; show and hide throw on the !! if an Item never got a
     * matching image.
     */
    private val views: MutableMap<Item, ImageView> = EnumMap(Item::class.java)
    /**
     * Starts as a no-op, so the back button does nothing until
     * setGoBackToFirstThanksgivingScreenRunnable is called.
     */
    private var goBackToFirstThanksgivingScreenRunnable: () -> Unit = {}
    private val onStoryPageClosedRunnableMap: MutableMap<StoryPage, Runnable> = EnumMap(StoryPage::class.java)

    override fun prepareViews() {
        show(Item.table)
        show(Item.elf_mom_sleep).setOnClickListener { playSnoreSound(Item.elf_mom_sleep) }
        show(Item.elf_dad_sleep).setOnClickListener { playSnoreSound(Item.elf_dad_sleep) }
        show(Item.elf_kid_sleep).setOnClickListener { playSnoreSound(Item.elf_kid_sleep) }
        show(Item.elf_s_sleep).setOnClickListener { playSnoreSound(Item.elf_s_sleep) }
        // Plays on every call, whether or not this is the first time.
        soundPlayer?.playSound(R.raw.thx_elves_are_full)
        showDreamBubbles()
    }

    private fun showDreamBubbles() {
        if (isFirstTime) {
            // The bubble trail appears 345 ms (5000 - 4655) before the touchable dream bubble.
            runDelayed( { show(Item.dream_bobbles) }, 4655)
            // Because isFirstTime is true here, this passes false and no back button is shown.
            runDelayed( { showBubble(!isFirstTime) }, 5000)
        } else {
            // On later visits everything appears at once, including restart_bobbles and the back
            // button.
            show(Item.dream_bobbles)
            show(Item.restart_bobbles)
            showBubble(!isFirstTime)
        }
    }

    private fun goBackToFirstThanksgivingScreen() {
        goBackToFirstThanksgivingScreenRunnable()
    }

    /**
     * Does nothing without a sound player; clicks on any non-sleeper item fall through the else
     * branch silently.
     */
    private fun playSnoreSound(item: Item) {
        if (soundPlayer != null) {
            when (item) {
                Item.elf_mom_sleep -> soundPlayer.playSound(R.raw.thx_snore_mom)
                Item.elf_dad_sleep -> soundPlayer.playSound(R.raw.thx_snore_dad)
                Item.elf_kid_sleep -> soundPlayer.playSound(R.raw.thx_snore_kid)
                Item.elf_s_sleep -> soundPlayer.playSound(R.raw.thx_snore_elfina)
                else -> {}
            }
        }
    }

    private fun showBubble(showBackButtonBubble: Boolean) {
        // the bubble reacts to the first touch only
        show(Item.dream).setOnTouchListener { v, event ->
            v.setOnTouchListener(null)
            // The listener was removed just before, so a second touch cannot report the puzzle
            // finished twice.
            onDreamBubbleTouched()
            // Returning true consumes the touch so it is not passed on to other handlers.
            true
        }
        if (showBackButtonBubble && goBackToFirstThanksgivingScreenRunnable != null) {
            show(Item.dream_backbutton).setOnClickListener { goBackToFirstThanksgivingScreen() }
        }
    }

    private fun onDreamBubbleTouched() {
        // Throws if setPluginFinisherListener was never called before the bubble is touched.
        onPuzzleFinishedByPluginListener!!.onPuzzleFinishedByPlugin()
    }

    private fun runDelayed(runnable: Runnable, delayMillis: Long) {
        // tagged with this plugin so that onPause can remove it
        val message = Message.obtain(handler, runnable)
        message.obj = this
        handler.sendMessageDelayed(message, delayMillis)
    }

    /**
     * The plugin takes over finishing only once a listener has been set.
     */
    override fun controlsFinishing(): Boolean {
        return onPuzzleFinishedByPluginListener != null
    }

    override fun getScratchWinPercentage(): Float {
        return 0.0f
    }

    override fun onScratchSuccess() {
    }

    override fun setScratchView(scratchableView: ScratchView) {
    }

    override fun allowsPuzzlePiecesToBeDragged(): Boolean {
        return false
    }

    override fun onPieceDropped(puzzlePiece: PuzzlePiece, v: View, droppedLocation: Point): Boolean {
        return false
    }

    override fun onPuzzleDropped(puzzlePiece: PuzzlePiece) {

    }

    override fun onPuzzleLifted(puzzlePiece: PuzzlePiece) {

    }

    override fun onPiecePlaced(puzzlePiece: PuzzlePiece) {

    }

    override fun shouldFinallyHideImagesShownOnPlacement(): Boolean {
        return false
    }

    override fun setAnimations(animations: Map<String, ViewAndAnimation>) {
        this.animations = animations
    }

    override fun onPause() {
        // Removes only callbacks and messages whose token is this plugin, so pending delayed
        // reveals are dropped and are not posted again by this class.
        handler.removeCallbacksAndMessages(this)
    }

    override fun getPuzzleThresholdFactor(): Float {
        return 2f
    }

    override fun addPuzzlePieces(pieces: Map<String, PuzzlePiece>) {
        puzzlePieces = pieces
    }

    override fun onImageViewCreated(image: Image, imageView: ImageView) {
        // Matching is exact and case-sensitive against Item names; images with no matching Item
        // keep their visibility and are not stored.
        val filenameWithoutExtension = image.filenameWithoutExtension

        for (item in Item.values()) {
            if (item.name == filenameWithoutExtension) {
                // hold all visiblity objects
                views[item] = imageView
                // hide them all
                imageView.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Returns the view so callers can attach listeners in the same expression.
     */
    private fun show(item: Item): ImageView {
        val view = views[item]!!
        view.visibility = View.VISIBLE
        return view
    }

    private fun hide(item: Item): ImageView {
        val view = views[item]!!
        view.visibility = View.INVISIBLE
        return view
    }

    private fun showAll(vararg theVisibleOnes: Item) {
        for (item in theVisibleOnes) {
            show(item)
        }
    }

    private fun hideAll(vararg theInvisibleOnes: Item) {
        for (item in theInvisibleOnes) {
            hide(item)
        }
    }

    private fun tell(storyPage: StoryPage) {
        narratorLauncher.showNarrator(storyPage)
    }

    private fun tell(storyPage: StoryPage, runnable: Runnable) {
        narratorLauncher.showNarrator(storyPage)
        // The wrapper removes its own entry before running, and a second tell for the same page
        // replaces any earlier wrapper.
        onStoryPageClosedRunnableMap[storyPage] = Runnable {
            onStoryPageClosedRunnableMap.remove(storyPage)
            runnable.run()
        }
    }

    override fun setPluginFinisherListener(onPuzzleFinishedByPluginListener: OnPuzzleFinishedByPluginListener): Thanksgiving02Plugin {
        this.onPuzzleFinishedByPluginListener = onPuzzleFinishedByPluginListener
        return this
    }

    private fun itemFromPuzzlePiece(puzzlePiece: PuzzlePiece): Item {
        try {
            // valueOf throws for names outside Item, which is rethrown with the piece name in the
            // message.
            return Item.valueOf(puzzlePiece.name)
        } catch (ex: Exception) {
            throw RuntimeException("could not find item for puzzle piece. puzzlePiece.name:" + puzzlePiece.name)
        }
    }

    /**
     * Returns this so it can be chained with setPluginFinisherListener.
     */
    fun setGoBackToFirstThanksgivingScreenRunnable(goBackToFirstThanksgivingScreenRunnable: () -> Unit): Thanksgiving02Plugin {
        this.goBackToFirstThanksgivingScreenRunnable = goBackToFirstThanksgivingScreenRunnable
        return this
    }

    override fun onPuzzleFinished() {

    }

    /**
     * Constant names must equal the image file names without extension, because onImageViewCreated
     * matches on them.
     */
    private enum class Item {
        elf_s_sleep,
        elf_dad_sleep,
        elf_mom_sleep,
        elf_kid_sleep,
        dream_bobbles,
        dream_backbutton,
        restart_bobbles,
        table,
        dream
    }
}
