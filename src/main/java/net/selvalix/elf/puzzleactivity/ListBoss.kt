/*
 * Runs a three-step checklist in which each accepted tap on a button image advances a counter,
 * which shows the next check-mark piece, hides the earlier ones and animates the previous mark
 * down by the vertical gap between placed images. createButtons must run first, so that the button
 * views exist and carry the click listener. The third accepted tap reports success through the
 * listener. Pieces keyed "haken01" to "haken03" and a background view tagged "initialList" must be
 * present, or the non-null assertions throw.
 */
package net.selvalix.elf.puzzleactivity

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import net.selvalix.elf.main.ScreenHelper
import net.selvalix.elf.svg.PuzzlePiece

class ListBoss constructor(private val screenHelper: ScreenHelper,
                           puzzleActivity: PuzzleActivity,
                           private val backgroundImageViews: List<ImageView>,
                           private val pieces: Map<String, PuzzlePiece>,
                           private val onListSuccessListener: ListBoss.OnListSuccessListener) {
    /**
     * Returns the last view whose tag is a String equal to tagToFind, because later matches
     * overwrite earlier ones; it returns null if nothing matches or the list is empty.
     */
    fun findViewWithTagFromList(viewList: List<ImageView>, tagToFind: String): View? {
        var result: View? = null
        for (view in viewList) {
            val viewTag = view.tag
            if (viewTag is String && tagToFind == viewTag)
                result = view
        }
        return result
    }
    /**
     * Stays null until createButtons assigns the parser's buttons.
     */
    private var buttons: Map<String, Knopf>? = null
    /**
     * Gives the new top minus the old top of the images shown on placement; tops of 300 and 120
     * give 180. Either piece or image being null throws.
     */
    fun getYDifference(puzzlePiece: PuzzlePiece?, newpiece: PuzzlePiece?): Int {
        val posOfNewPiece = newpiece!!.imageViewToShowWhenPieceWasPlaced!!.top
        val posOfOldPiece = puzzlePiece!!.imageViewToShowWhenPieceWasPlaced!!.top
        return posOfNewPiece - posOfOldPiece
    }
    /**
     * Each button's view gets the button as its tag and the shared click listener. The normal
     * image comes from the created view's drawable, so a drawable other than BitmapDrawable throws
     * ClassCastException.
     */
    fun createButtons(layersParser: PuzzleSvgFileParser) {
        buttons = layersParser.buttons
        for (knopf in buttons!!.values) {
            val imageView = screenHelper.addImageView(knopf.asImage())
            knopf.setNormalImage((imageView.drawable as BitmapDrawable).bitmap)
            knopf.setPressedImage(screenHelper.loadImage(knopf.pressedImage!!))
            imageView.setOnClickListener(onKnopfPressedListener)
            imageView.tag = knopf
            knopf.imageView = imageView
        }
    }
    private val onKnopfPressedListener = View.OnClickListener { imageView -> onCheckMarkPressed(imageView) }
    private var checkMarkCounter = 0
    private var timeLastCheckmarkPressed: Long = 0
    /**
     * Taps within 2000 ms of the last accepted one are dropped, so a double tap cannot skip a
     * checklist step.
     */
    private fun onCheckMarkPressed(imageView: View) {
        if (System.currentTimeMillis() - timeLastCheckmarkPressed > 2000) { // Ensure 2 seconds between press events
            timeLastCheckmarkPressed = System.currentTimeMillis()
            checkMarkCounter++
            updateViews()
        }
    }

    private fun updateViews() {
        var yDifference = 0
        var animateCheckMark = false
        var oldPuzzlePiece: PuzzlePiece? = null
        // First tap: shows the second mark and the first placed mark, hides the initial list
        // background and animates the first mark.
        if (checkMarkCounter == 1) {
            oldPuzzlePiece = pieces["haken01"]
            val newPuzzlePiece = pieces["haken02"]
            newPuzzlePiece!!.imageViewForPuzzlePiece!!.visibility = View.VISIBLE
            yDifference = getYDifference(oldPuzzlePiece, newPuzzlePiece)
            oldPuzzlePiece!!.imageViewToShowWhenPieceWasPlaced!!.visibility = View.VISIBLE
            findViewWithTagFromList(backgroundImageViews, "initialList")!!.visibility = View.INVISIBLE
            animateCheckMark = true
        } else if (checkMarkCounter == 2) {
            oldPuzzlePiece = pieces["haken02"]
            oldPuzzlePiece!!.imageViewToShowWhenPieceWasPlaced!!.visibility = View.VISIBLE
            val newPuzzlePiece = pieces["haken03"]
            newPuzzlePiece!!.imageViewForPuzzlePiece!!.visibility = View.VISIBLE
            yDifference = getYDifference(oldPuzzlePiece, newPuzzlePiece)
            val imageView = pieces["haken01"]!!.imageViewToShowWhenPieceWasPlaced
            imageView!!.visibility = View.GONE
            val imageViewAnimation = imageView.animation
            if (imageViewAnimation != null) {
                // Clearing fillAfter and the animation stops a finished animation from keeping the
                // removed mark drawn.
                imageViewAnimation.fillAfter = false
            }
            imageView.animation = null
            imageView.invalidate()
            animateCheckMark = true
        } else if (checkMarkCounter == 3) {
            val newPuzzlePiece = pieces["haken03"]
            newPuzzlePiece!!.imageViewToShowWhenPieceWasPlaced!!.visibility = View.VISIBLE
            val view = pieces["haken02"]!!.imageViewToShowWhenPieceWasPlaced
            view!!.visibility = View.GONE
            val viewAnimation = view.animation
            if (viewAnimation != null) {
                viewAnimation.fillAfter = false
            }
            view.animation = null
            view.invalidate()
            onListSuccessListener.onListSuccess()
        }
        // Both animating branches set oldPuzzlePiece, so this assertion holds whenever
        // animateCheckMark is true.
        if (animateCheckMark) {
            val checkListAnimator = CheckListAnimator(oldPuzzlePiece!!.imageViewToShowWhenPieceWasPlaced!!)
            checkListAnimator.startAnimation(yDifference)
        }
    }

    interface OnListSuccessListener {
        fun onListSuccess()
    }
}
