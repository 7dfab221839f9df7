/*
 * Runs the narrator overlay and the success panel on top of the activity's layout. At construction
 * it parses the story asset through StoryXmlParser and loads the requested story page, but shows
 * nothing. show or showStoryPage makes that page visible at its first paragraph. Arrow views, or
 * taps on the text, then move through paragraphs. The shared fields currentParagraphIndex,
 * paragraphs and userCanInteract carry the reading position and the input gate between calls.
 * Clicks are ignored until allowInput or show(true) runs. showSuccessView picks the panel message
 * from the door and hands the slide-in animation to SuccessFrameBoss.
 */
package net.selvalix.elf.narrator

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.dancingsquirrel.elf.R
import net.selvalix.common.BackButtonListener
import net.selvalix.common.getDaysUntilChristmas
import net.selvalix.common.isVisible
import net.selvalix.elf.doorsactivity.Door
import net.selvalix.elf.main.MetricsActivity

/**
 * storyPage is loaded during init but not displayed. successFrameListener is passed to
 * SuccessFrameBoss, which runs it on every click of that frame's continue button.
 */
class NarratorBoss(
    activity: MetricsActivity,
    root: FrameLayout,
    storyPage: StoryPage,
    successFrameListener: () -> Unit = {}
) : View.OnClickListener, BackButtonListener {

    // Stays within 0..paragraphs.size-1 only because the arrows are visible just where a step is
    // possible. arrowLeftClicked and arrowRightClicked do not check bounds themselves.
    private var currentParagraphIndex = 0
    // Set in init by showStoryPageInternal, so it is non-null after construction. The !! uses in
    // updateParagraph rely on this.
    private var paragraphs: List<Paragraph>? = null
    private val successFrameBoss = SuccessFrameBoss(activity, successFrameListener)
    private val successContainer: RelativeLayout
    private val container: RelativeLayout
    private val narratorTextView: TextView
    private val arrowRight: View
    private val arrowLeft: View
    private val exitView: View
    private val successClickToExitView: View
    private val successTitleTextView: TextView
    private val successCountdownTextView: TextView
    private val parser: StoryXmlParser

    /** Clicks are ignored until this is set to true by allowInput() or show(true). */
    private var userCanInteract = false

    fun allowInput() {
        userCanInteract = true
    }

    // Swaps in the page's paragraphs and rewinds to the first one without touching any view. A
    // page id missing from the parsed story throws IllegalStateException.
    private fun showStoryPageInternal(storyPage: StoryPage) {
        val page = parser.getStoryPage(storyPage)
        if (page != null) {
            paragraphs = page.paragraphs
            currentParagraphIndex = 0
        } else {
            throw IllegalStateException("Could not find story page:$storyPage .")
        }
    }

    // Unlike the constructor, this both loads and displays the page and enables input immediately.
    fun showStoryPage(storyPage: StoryPage) {
        showStoryPageInternal(storyPage)
        show(true)
    }

    // The resource value is the asset file name that StoryXmlParser opens.
    private fun getPoemFileName(c: Context): String {
        return c.resources.getString(R.string.poem_filename)
    }

    // Arrow visibility is recomputed on every call, even when the index is out of range and the
    // text is left unchanged. The exit view shows exactly when the right arrow is hidden, so a
    // page with one paragraph shows no arrows and only the exit view.
    private fun updateParagraph(theNewIndex: Int) {
        val left = theNewIndex - 1
        val nPara = paragraphs!!.size
        // With 3 paragraphs, index 0 shows only the right arrow and index 1 shows both arrows.
        // Index 2 shows the left arrow and the exit view.
        val right = if ((theNewIndex + 1) < nPara) 1 else 0

        arrowRight.visibility = if (right == 1) View.VISIBLE else View.GONE
        arrowLeft.visibility = if (left > -1) View.VISIBLE else View.GONE
        exitView.visibility = if (right == 1) View.GONE else View.VISIBLE

        val sb = StringBuilder()
        if (theNewIndex < paragraphs!!.size && theNewIndex >= 0) {
            val p = paragraphs!![theNewIndex]
            for (line in p.lines) {
                sb.append(line).append("\n")
            }
            // Removes the newline added after the last line, so a paragraph with lines "a", "b" is
            // shown as "a\nb".
            sb.deleteCharAt(sb.length - 1)
            narratorTextView.text = sb
        }
    }

    // A tap on the text acts like the right arrow. On the last paragraph, where the right arrow is
    // hidden, the same tap closes the overlay instead.
    override fun onClick(v: View) {
        if (!userCanInteract) return
        if (v == narratorTextView) {
            if (arrowRight.visibility != View.VISIBLE) {
                container.visibility = View.GONE
            } else {
                arrowRightClicked()
            }
        } else if (v == arrowRight) {
            arrowRightClicked()
        } else if (v == arrowLeft) {
            arrowLeftClicked()
        } else if (v == exitView) {
            container.visibility = View.GONE
        }else if (v == successClickToExitView) {
            hideSuccessDialog()
        }
    }

    private fun arrowLeftClicked() {
        updateParagraph(--currentParagraphIndex)
    }

    private fun arrowRightClicked() {
        updateParagraph(++currentParagraphIndex)
    }

    // Always restarts at the first paragraph. Passing false leaves userCanInteract as it was
    // rather than clearing it.
    fun show(alreadyAllowInput: Boolean) {
        currentParagraphIndex = 0
        updateParagraph(0)
        container.visibility = View.VISIBLE
        if (alreadyAllowInput) userCanInteract = true
    }

    fun showSuccessFrameForSharing() {
        successFrameBoss.showSuccessFrameForSharing()
    }

    fun hideStoryPage() {
        container.visibility = View.GONE
    }

    // The story overlay takes priority. If both are visible, the first back press closes only the
    // overlay and a second one closes the success panel.
    override fun onBackPressedAndReturnTrueIfConsumed(): Boolean {
        if (container.visibility == View.VISIBLE) {
            hideStoryPage()
            return true
        } else if (successContainer.isVisible()) {
            hideSuccessDialog()
            return true
        }
        return false
    }

    private fun hideSuccessDialog() {
        successContainer.visibility = View.GONE
    }

    // A null doorId falls through to the generic message.
    fun showSuccessView(doorId: Door.Id?) {
        val days = getDaysUntilChristmas()

        // show success panel
        successContainer.visibility = View.VISIBLE
        // The overlay is set to INVISIBLE here, not GONE. onBackPressedAndReturnTrueIfConsumed
        // checks only for VISIBLE, so back then goes to the success panel.
        container.visibility = View.INVISIBLE
        val successMessage = when (doorId) {
            Door.Id.DOOR13, Door.Id.DOOR14, Door.Id.DOOR15 -> R.string.success_hmmm
            Door.Id.DOOR24 -> R.string.success_xmas
            else -> R.string.success_great_job
        }
        successTitleTextView.setText(successMessage)

        // The countdown appears only while days is positive. For example, days = 5 replaces "{x}"
        // in the template with "5". Zero or less hides the countdown line.
        if (days > 0) {
            var text = container.resources.getString(R.string.success_xmas_countdown)
            text = text.replace("{x}", days.toString())
            successCountdownTextView.text = text
            successCountdownTextView.visibility = View.VISIBLE
        } else {
            successCountdownTextView.visibility = View.GONE
        }
        successFrameBoss.showSuccessFrame()
    }

    // Uses only the first paragraph of DOOR8B, so a page with no paragraphs fails at the index.
    // Unlike updateParagraph, it keeps the trailing newline after the last line.
    fun getSantaPhoneText(): String {
        val page = parser.getStoryPage(StoryPage.DOOR8B)
            ?: throw IllegalStateException("Story page not found for door 8B.")
        val paragraph = page.paragraphs[0]
        val sb = StringBuilder()
        for (line in paragraph.lines) {
            sb.append(line).append("\n")
        }
        return sb.toString()
    }

    // parser must be assigned before showStoryPageInternal runs, because that call reads from it.
    // Input is then forced off, so the overlay ignores clicks until allowInput or show(true).
    init {
        successContainer = activity.findViewById(R.id.elfSuccessContainer)
        // The success panel starts hidden. Only showSuccessView makes it visible again.
        successContainer.visibility = View.GONE
        container = activity.findViewById(R.id.narratorContainer)
        narratorTextView = container.findViewById(R.id.narratorTextView)
        arrowRight = container.findViewById(R.id.rightArrowView)
        arrowLeft = container.findViewById(R.id.leftArrowView)
        exitView = container.findViewById(R.id.exitView)
        successClickToExitView = successContainer.findViewById(R.id.imageContainer)
        successTitleTextView = successContainer.findViewById(R.id.successTitleTextView)
        successCountdownTextView = successContainer.findViewById(R.id.successCountdownTextView)

        narratorTextView.setOnClickListener(this)
        arrowRight.setOnClickListener(this)
        arrowLeft.setOnClickListener(this)
        exitView.setOnClickListener(this)
        successClickToExitView.setOnClickListener(this)
        val poemFileName = getPoemFileName(activity.applicationContext)
        parser = StoryXmlParser(activity.applicationContext, poemFileName)
        showStoryPageInternal(storyPage)
        userCanInteract = false
    }

    // Constant names must match the div id attributes in the story file exactly, since
    // StoryXmlParser resolves them with valueOf. An unknown id aborts parsing.
    enum class StoryPage {
        INTRO,
        DOOR1,
        DOOR2,
        DOOR3,
        DOOR4,
        DOOR5,
        DOOR6,
        DOOR7,
        DOOR8,
        DOOR9,
        DOOR10,
        DOOR11,
        DOOR12,
        DOOR13,
        DOOR14,
        DOOR15,
        DOOR16,
        DOOR17,
        DOOR18,
        DOOR19,
        DOOR20,
        DOOR21,
        DOOR22,
        DOOR23,
        DOOR24,
        DOOR8B,
        FARM,
        THANKSGIVING_01_DINE,
        THANKSGIVING_02_SLEEP,
        THANKSGIVING_03_PAINT_MENU;

        companion object {
            /**
             * INTRO, DOOR8B and FARM have no entry here, so they can only be shown by naming the
             * StoryPage directly.
             */
            private val fromDoorMap = mapOf(
                Door.Id.DOOR1 to DOOR1,
                Door.Id.DOOR2 to DOOR2,
                Door.Id.DOOR3 to DOOR3,
                Door.Id.DOOR4 to DOOR4,
                Door.Id.DOOR5 to DOOR5,
                Door.Id.DOOR6 to DOOR6,
                Door.Id.DOOR7 to DOOR7,
                Door.Id.DOOR8 to DOOR8,
                Door.Id.DOOR9 to DOOR9,
                Door.Id.DOOR10 to DOOR10,
                Door.Id.DOOR11 to DOOR11,
                Door.Id.DOOR12 to DOOR12,
                Door.Id.DOOR13 to DOOR13,
                Door.Id.DOOR14 to DOOR14,
                Door.Id.DOOR15 to DOOR15,
                Door.Id.DOOR16 to DOOR16,
                Door.Id.DOOR17 to DOOR17,
                Door.Id.DOOR18 to DOOR18,
                Door.Id.DOOR19 to DOOR19,
                Door.Id.DOOR20 to DOOR20,
                Door.Id.DOOR21 to DOOR21,
                Door.Id.DOOR22 to DOOR22,
                Door.Id.DOOR23 to DOOR23,
                Door.Id.DOOR24 to DOOR24,
                Door.Id.THANKSGIVING_01_DINE to THANKSGIVING_01_DINE,
                Door.Id.THANKSGIVING_02_SLEEP to THANKSGIVING_02_SLEEP,
                Door.Id.THANKSGIVING_03_PAINT_MENU to THANKSGIVING_03_PAINT_MENU
            )

            @JvmStatic
            fun fromDoorId(doorId: Door.Id): StoryPage {
                // Any Door.Id without an entry in fromDoorMap throws instead of returning a
                // default page.
                return fromDoorMap[doorId] ?: throw IllegalStateException("story page not found for doorId '$doorId'.")
            }
        }
    }
}
