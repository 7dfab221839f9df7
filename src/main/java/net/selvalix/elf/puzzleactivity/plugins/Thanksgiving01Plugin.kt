/*
 * Drives a scripted table-setting scene for a puzzle by showing and hiding named image views,
 * playing sounds and chaining timed steps on the shared Handler as pieces are lifted, dropped and
 * placed. Image views are registered by matching their file names to Item constants, and every
 * show or hide goes through that map. Placing the cloth brings in the dishes, then the pie and
 * fruit. Placing both pie and fruit seats the family and reveals the bibs, and dropping the four
 * bibs onto the waiting elves starts the eating scene, after which the finisher listener ends the
 * puzzle. Every delayed step is posted with this plugin as token, so onPause cancels all pending
 * steps and prepareViews resets the placement state.
 */
package net.selvalix.elf.puzzleactivity.plugins

import android.graphics.Point
import android.graphics.PointF
import android.os.Handler
import android.os.SystemClock
import android.view.View
import android.widget.ImageView

import com.dancingsquirrel.elf.R

import java.util.EnumMap
import java.util.HashSet

import net.selvalix.elf.narrator.NarratorBoss
import net.selvalix.elf.puzzleactivity.NarratorLauncher
import net.selvalix.elf.puzzleactivity.OnPuzzleFinishedByPluginListener
import net.selvalix.elf.puzzleactivity.PuzzlePlugin
import net.selvalix.elf.puzzleactivity.SoundPlayer
import net.selvalix.elf.scratchingactivity.ScratchView
import net.selvalix.elf.scratchingactivity.ViewAndAnimation
import net.selvalix.elf.svg.Image
import net.selvalix.elf.svg.PuzzlePiece

class Thanksgiving01Plugin(
    private val handler: Handler,
    private val narratorLauncher: NarratorLauncher,
    private val soundPlayer: SoundPlayer?
) : PuzzlePlugin {
    /**
     * Filled only by onImageViewCreated; show and hide dereference it with !!, so an Item whose
     * image was never created throws when shown or hidden.
     */
    var views = EnumMap<Item, ImageView>(Item::class.java)
    private var puzzlePieces: Map<String, PuzzlePiece>? = null
    private var animations: Map<String, ViewAndAnimation>? = null
    private var onPuzzleFinishedByPluginListener: OnPuzzleFinishedByPluginListener? = null
    override fun shouldFinallyHideImagesShownOnPlacement(): Boolean {
        return false
    }

    override fun getScratchWinPercentage(): Float {
        return 0F
    }

    override fun onScratchSuccess() {}
    override fun allowsPuzzlePiecesToBeDragged(): Boolean {
        return false
    }

    override fun setScratchView(scratchableView: ScratchView) {}
    /**
     * Holds the person items (elf_*_bib) that have received a bib, not the bib_0x pieces; its size
     * picks the bib sound, and reaching four starts the eating step.
     */
    private val placedBibs = HashSet<Item>()
    private var isPiePlaced = false
    private var isFruitPlaced = false
    private var bibPieces: List<Item> = emptyList()
    /**
     * Kept so onAllBibsPlaced can raise the placed pie and fruit images; it uses !! on both, which
     * relies on the bibs appearing only after the pie-and-fruit chain has set them.
     */
    private var piePiece: PuzzlePiece? = null
    private var fruitPiece: PuzzlePiece? = null

    /**
     * Entries are added only by the two-argument tell; each stored runnable removes its own entry
     * before running the given step, so once it has run the page no longer maps to it.
     */
    protected var onStoryPageClosedRunnableMap = EnumMap<NarratorBoss.StoryPage, Runnable>(NarratorBoss.StoryPage::class.java)
    override fun prepareViews() {
        // The scene is rebuilt on every resume and its pending steps are dropped, so placing starts over.
        isPiePlaced = false
        isFruitPlaced = false
        placedBibs.clear()
        showAll(
            Item.elf_mom_start,
            Item.elf_kid_start,
                Item.table,
                Item.cloth
        )
        soundPlayer?.playSound(R.raw.thx_kitchen_prep_background)
    }

    override fun onPuzzleFinished() {}
    /**
     * Images whose file name matches no Item constant are ignored; matched ones start hidden until
     * prepareViews or a later step shows them.
     */
    override fun onImageViewCreated(image: Image, imageView: ImageView) {
        val itemName = image.filenameWithoutExtension
        for (item in Item.values()) {
            if (item.name == itemName){
                views.put(item, imageView)
                imageView.visibility = View.INVISIBLE
            }
        }
    }

    override fun onPiecePlaced(puzzlePiece: PuzzlePiece) {
        val item = itemFromPuzzlePiece(puzzlePiece)
        // Read before the when updates the flags, so the check below can see the change from
        // not-both to both.
        val wasBothPlaced = isPiePlaced && isFruitPlaced
        when(item){
            Item.cloth -> onTableClothPlaced()
            Item.pie -> {
                isPiePlaced = true
                piePiece = puzzlePiece
                soundPlayer?.playSound(R.raw.thx_wood_dumpf_hit)
            }
            Item.fruit -> {
                fruitPiece = puzzlePiece
                isFruitPlaced = true
                soundPlayer?.playSound(R.raw.thx_wood_dumpf_hit)
            }
            else -> {}
        }
        // Only react once, when the second of pie and fruit has been placed
        if (!wasBothPlaced && isPiePlaced && isFruitPlaced){
            onPieAndFruitPlaced()
        }

        puzzlePiece.imageViewToShowWhenPieceWasPlaced?.bringToFront()
    }

    /**
     * The piece name must match a constant of Item exactly. Otherwise valueOf throws, and the error
     * is rethrown with the offending name.
     */
    private fun itemFromPuzzlePiece(puzzlePiece: PuzzlePiece): Item {
        try {
            return Item.valueOf(puzzlePiece.name)
        } catch (e: Exception) {
            throw RuntimeException(
                "could not find item for puzzle piece. puzzlePiece.name:" + puzzlePiece.name
            )
        }
    }

    /**
     * Runs 3 s after the fourth bib. It swaps the bib and dish images for eating versions, then
     * raises dishes_eating, fruit, pie and the two placed images in that order, so the placed
     * images end up on top; finishing follows 6 s later.
     */
    private fun onAllBibsPlaced() {
        hideAll(Item.elf_dad_bib, Item.elf_mom_bib, Item.elf_kid_bib, Item.elf_s_bib)
        show(Item.elfs_eating)
        hideAll(Item.dish_01, Item.dish_02, Item.dish_03, Item.dish_04)
        show(Item.dishes_eating).bringToFront()
        show(Item.fruit).bringToFront()
        show(Item.pie).bringToFront()
        piePiece!!.imageViewToShowWhenPieceWasPlaced?.bringToFront()
        fruitPiece!!.imageViewToShowWhenPieceWasPlaced?.bringToFront()
        soundPlayer?.playSound(R.raw.thx_elves_are_eating)
        val elfsWereEating_6000 = Runnable { onElfsWereEatingForAWhile() }
        runDelayed(elfsWereEating_6000, 6000)
    }

    /**
     * Timeline from the moment both are placed: chairs at 1 s, family step at 3 s, kid at 5 s, s
     * at 6 s, dad at 7 s, mom at 8 s, bibs at 11 s.
     */
    private fun onPieAndFruitPlaced() {
        val tabletIsSet_1000 = Runnable { onTabletIsSet() }
        runDelayed(tabletIsSet_1000, 1000)
    }

    private fun onElfsWereEatingForAWhile() {
        onPuzzleFinishedByPluginListener!!.onPuzzleFinishedByPlugin()
    }

    private fun onTabletIsSet() {
        show(Item.chairs)
        hide(Item.elf_mom_start)
        hide(Item.elf_kid_start)
        val familyComes = Runnable { familyComes() }
        runDelayed(familyComes, 2000)
    }

    private fun familyComes() {
        val elfKidWait_2000 = Runnable { showElfAtTable(Item.elf_kid_wait) }
        runDelayed(elfKidWait_2000, 2000)
        val elfS_3000 = Runnable { showElfAtTable(Item.elf_s_wait) }
        runDelayed(elfS_3000, 3000)
        val elfDad_4000 = Runnable { showElfAtTable(Item.elf_dad_wait) }
        runDelayed(elfDad_4000, 4000)
        val elfMom_5000 = Runnable { showElfAtTable(Item.elf_mom_wait) }
        runDelayed(elfMom_5000, 5000)
        val showBibs_8000 = Runnable { showBibs() }
        runDelayed(showBibs_8000, 8000)
    }

    /**
     * Each waiting elf has its own sound; any other item is shown silently.
     */
    private fun showElfAtTable(e: Item) {
        when (e) {
            Item.elf_kid_wait -> soundPlayer?.playSound(R.raw.thx_elf_uke1)
            Item.elf_s_wait -> soundPlayer?.playSound(R.raw.thx_elf_uke2)
            Item.elf_dad_wait -> soundPlayer?.playSound(R.raw.thx_elf_uke3)
            Item.elf_mom_wait -> soundPlayer?.playSound(R.raw.thx_elf_uke4)
            else -> {}
        }
        show(e)
    }

    private fun showBibs() {
        showAll(Item.bib_01, Item.bib_02, Item.bib_03, Item.bib_04)
    }

    /**
     * Timeline from cloth placement: dishes at 1, 2, 3 and 4 s, then the pie and fruit pieces at 6
     * s, when the mother also returns from pointing to her start pose.
     */
    private fun onTableClothPlaced() {
        soundPlayer?.playSound(R.raw.thx_cloth)
        val showDish_01_1000 = Runnable { showDish(Item.dish_01) }
        runDelayed(showDish_01_1000, 1000)
        val showDish_02_2000 = Runnable { showDish(Item.dish_02) }
        runDelayed(showDish_02_2000, 2000)
        val showDish_03_3000 = Runnable { showDish(Item.dish_03) }
        runDelayed(showDish_03_3000, 3000)
        val showDish_04_4000 = Runnable { showDish(Item.dish_04) }
        runDelayed(showDish_04_4000, 4000)
        val showFruitAndPie_6000 = Runnable { showFruitAndPie() }
        runDelayed(showFruitAndPie_6000, 6000)
    }

    private fun showDish(item: Item) {
        val imageView = show(item)
        imageView.bringToFront()
        soundPlayer?.playSound(R.raw.thx_plate)
    }

    /**
     * Times use the uptime clock; with uptime at 50000 ms and a delay of 1000, the step is posted
     * for 51000 ms.
     */
    private fun runDelayed(runnable: Runnable, delay: Long) {
        // tagged with this plugin so that onPause can remove it
        handler.postAtTime(runnable, this, SystemClock.uptimeMillis() + delay)
    }

    private fun showFruitAndPie() {
        val fruit = show(Item.fruit)
        fruit.bringToFront()
        val pie = show(Item.pie)
        pie.bringToFront()
        hide(Item.elf_mom_point)
        show(Item.elf_mom_start)
    }

    /**
     * True once setPluginFinisherListener has been called; onElfsWereEatingForAWhile relies on
     * that listener with !!.
     */
    override fun controlsFinishing(): Boolean {
        return onPuzzleFinishedByPluginListener != null
    }

    /**
     * Only bib pieces are handled; other pieces return false. A bib goes to the nearest elf still
     * without one, and if every elf has one nothing changes but true is still returned.
     */
    override fun onPieceDropped(puzzlePiece: PuzzlePiece, v: View, droppedLocation: Point): Boolean {
        val puzzleItem = itemFromPuzzlePiece(puzzlePiece)
        when(puzzleItem) {
            Item.bib_01,
            Item.bib_02,
            Item.bib_03,
            Item.bib_04 -> {
            }
            else -> return false
        }
        val closestItem = getClosestInvisibleBibPerson(droppedLocation)
        if (closestItem != null) {
            show(closestItem)
            // The size is read before the add, so the first bib plays bib1 and the fourth bib4.
            playBibSound(placedBibs.size)
            hideWaitingStateImageForBibPerson(closestItem)
            puzzlePiece.hide()
            placedBibs.add(closestItem)
            // Only invisible persons are chosen and placedBibs is a set, so each person counts
            // once and the eating step is posted when the count reaches four.
            if (placedBibs.size == 4) {
                val allBibsPlaced_3000 = Runnable { onAllBibsPlaced() }
                runDelayed(allBibsPlaced_3000, 3000)
            }
        }
        return true
    }

    private fun playBibSound(placedBibIndex: Int) {
        when (placedBibIndex) {
            0 -> soundPlayer?.playSound(R.raw.thx_elf_bib1)
            1 -> soundPlayer?.playSound(R.raw.thx_elf_bib2)
            2 -> soundPlayer?.playSound(R.raw.thx_elf_bib3)
            3 -> soundPlayer?.playSound(R.raw.thx_elf_bib4)
        }
    }

    private fun hideWaitingStateImageForBibPerson(closestBibPerson: Item) {
        when (closestBibPerson) {
            Item.elf_s_bib -> hide(Item.elf_s_wait)
            Item.elf_mom_bib -> hide(Item.elf_mom_wait)
            Item.elf_dad_bib -> hide(Item.elf_dad_wait)
            Item.elf_kid_bib -> hide(Item.elf_kid_wait)
            else -> {}
        }
    }

    /**
     * Distance is measured from each person view's top-left corner, not its centre, and visible
     * views are skipped. Example: a view at left 100, top 200 with a drop at (130, 240) gives
     * length(-30, -40) = 50. Returns null when every view is visible, or before addPuzzlePieces
     * fills bibPieces.
     */
    private fun getClosestInvisibleBibPerson(loc: Point): Item? {
        var item: Item? = null
        var minDistance = Int.MAX_VALUE.toFloat()
        for (i in bibPieces) {
            val iv = views[i]!!
            val distance = PointF.length(
                    iv.left - loc.x.toFloat(),
                    iv.top - loc.y.toFloat()
                   )
            if (iv.visibility != View.VISIBLE && distance < minDistance) {
                minDistance = distance
                item = i
            }
        }
        return item
    }

    override fun setAnimations(animations: Map<String, ViewAndAnimation>) {
        this.animations = animations
    }

    override fun getPuzzleThresholdFactor(): Float {
        return 4f
    }

    /**
     * The token matches the one runDelayed posts with, so every pending scene step is removed
     * while callbacks posted to the shared handler under other tokens stay.
     */
    override fun onPause() {
        handler.removeCallbacksAndMessages(this)
    }

    override fun addPuzzlePieces(pieces: Map<String, PuzzlePiece>) {
        this.puzzlePieces = pieces
        // These four person bib images are the drop targets searched by
        // getClosestInvisibleBibPerson.
        bibPieces = listOf(Item.elf_dad_bib, Item.elf_kid_bib, Item.elf_mom_bib, Item.elf_s_bib)
    }

    override fun setPluginFinisherListener(onPuzzleFinishedByPluginListener: OnPuzzleFinishedByPluginListener): PuzzlePlugin {
        this.onPuzzleFinishedByPluginListener = onPuzzleFinishedByPluginListener
        return this
    }

    /**
     * Lifting pie, fruit or cloth switches the mother to her pointing pose.
     */
    override fun onPuzzleLifted(puzzlePiece: PuzzlePiece) {
        val item = itemFromPuzzlePiece(puzzlePiece)
        if (item == Item.pie || item == Item.fruit || item == Item.cloth){
            show(Item.elf_mom_point)
            hide(Item.elf_mom_start)
        }
    }

    /**
     * The cloth is not handled here; after it is placed, showFruitAndPie restores the start pose.
     */
    override fun onPuzzleDropped(puzzlePiece: PuzzlePiece) {
        val item = itemFromPuzzlePiece(puzzlePiece)
        if (item == Item.pie || item == Item.fruit){
            hide(Item.elf_mom_point)
            show(Item.elf_mom_start)
        }
    }

    /**
     * Both show and hide return the view so callers can chain bringToFront, and both throw a
     * NullPointerException through !! when the item has no registered view.
     */
    private fun show(item: Item): ImageView {
        val iv = views[item]!!
        iv.visibility = View.VISIBLE
        return iv
    }

    private fun hide(theInvisibleOne: Item): ImageView {
        val imageView = views[theInvisibleOne]!!
        imageView.visibility = View.INVISIBLE
        return imageView
    }

    private fun showAll(vararg theVisibleOnes: Item) {
        for (i in theVisibleOnes) {
            show(i)
        }
    }

    private fun hideAll(vararg theInvisibleOnes: Item) {
        for (i in theInvisibleOnes) {
            hide(i)
        }
    }

    private fun tell(storyPage: NarratorBoss.StoryPage) {
        narratorLauncher.showNarrator(storyPage)
    }

    /**
     * Shows the page and stores a one-shot wrapper for the runnable in
     * onStoryPageClosedRunnableMap, replacing any earlier entry for the same page.
     */
    private fun tell(storyPage: NarratorBoss.StoryPage, runnable: Runnable) {
        narratorLauncher.showNarrator(storyPage)
        onStoryPageClosedRunnableMap[storyPage] = Runnable {
            onStoryPageClosedRunnableMap.remove(storyPage)
            runnable.run()
        }
    }

    /**
     * Constant names double as image file names in onImageViewCreated and as puzzle piece names in
     * itemFromPuzzlePiece, so renaming a constant also requires renaming the matching asset or
     * piece.
     */
    enum class Item {
        table,
        chairs,
        elf_mom_start,
        elf_kid_start,
        elf_kid_wait,
        elf_mom_wait,
        elf_s_wait,
        elf_dad_wait,
        elf_kid_bib,
        elf_s_bib,
        elf_dad_bib,
        elf_mom_bib,
        elf_mom_point,
        dish_01,
        dish_02,
        dish_03,
        dish_04,
        pie,
        cloth,
        fruit,
        bib_01,
        bib_02,
        bib_03,
        bib_04,
        elfs_eating,
        dishes_eating
    }
}
