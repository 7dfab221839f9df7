/*
 * Runs an age-gate overlay: digit buttons feed the current Round, which reports each slot's
 * display state back through updateInput and its outcome through onRoundCompleted. Every round
 * gets a randomized question whose word labels are written into the question views. A handler loop
 * every 600 ms flips the visibility of input slots whose stored state is Blinking. Success or the
 * exit button calls onEnded and then hides the root view, which also stops the loop; a failed
 * round starts a new one.
 */
package net.selvalix.elf.newagegate

import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

class NewAgeGateBoss(
    val rootView: RelativeLayout,
    digitButtons: Map<Digit, Button>,
    val typedDigits: SafeEnumMap<FourItems, TextView>,
    digitsToType: SafeEnumMap<FourItems, TextView>,
    exitButton: ImageView,
    val onEnded: (Result) -> Unit
) {

    /**
     * The no-argument Handler uses the constructing thread's Looper, so this class must be built
     * on a thread that has one, normally the main thread.
     */
    private val handler = Handler()

    /**
     * Show/Hide the DigitTextViews
     */
    private fun stopTogglingHandler() {
        handler.apply {
            // A null token removes every pending callback and message, which ends the blink loop.
            removeCallbacksAndMessages(null)
        }
    }

    /**
     * Show/Hide the DigitTextViews
     */
    private fun startTogglingHandler() {
        // Each tick toggles, clears any other pending posts and reposts itself, so repeated start
        // calls collapse into a single 600 ms chain.
        handler.postAfter(600) {
            maybeToggleBlinkingTextViews()
            handler.removeCallbacksAndMessages(null)
            startTogglingHandler()
        }
    }

    private fun maybeToggleBlinkingTextViews() {
        // Only slots whose BLINKING tag holds Blinking flip; Invisible and Entered slots, and any
        // slot that is GONE, are left unchanged.
        typedDigits.values.forEach { digitInputTextView ->
            val state = digitInputTextView.getTag(BLINKING) as? TypedDigitDisplayState

            if (state is TypedDigitDisplayState.Blinking) {
                when (digitInputTextView.visibility) {
                    View.INVISIBLE -> digitInputTextView.visibility = View.VISIBLE
                    View.VISIBLE -> digitInputTextView.visibility = View.INVISIBLE
                }
            }
        }
    }

    /**
     * Set in init and replaced by startANewRound; digit clicks always go to whichever round is
     * current.
     */
    private lateinit var currentRound: Round

    /**
     * Maps each question slot view to a setter that shows the digit's word string resource.
     */
    private val questionDigits = digitsToType.map { digitQuestionTextView ->
        { question: Digit? ->
            digitQuestionTextView.setText(if (question == null) 0 else question.toWord().id)
        }
    }

    /**
     * Every branch stores its state under the BLINKING tag, which is what
     * maybeToggleBlinkingTextViews reads to decide whether to flip the slot.
     */
    private val digitInputUi: SafeEnumMap<FourItems, (TypedDigitDisplayState) -> Unit> =
        typedDigits.map { digitInputTextView ->
            { state: TypedDigitDisplayState ->
                when (state) {
                    TypedDigitDisplayState.Invisible -> {
                        // Invisible clears the text but leaves visibility as it is.
                        digitInputTextView.text = null
                        digitInputTextView.alpha = 1f
                        digitInputTextView.setTag(BLINKING, state)
                    }

                    TypedDigitDisplayState.Blinking -> {
                        digitInputTextView.text = "?"
                        // Forced visible because a blink tick may have left the view INVISIBLE.
                        digitInputTextView.visibility = View.VISIBLE
                        digitInputTextView.setTag(BLINKING, state)
                    }

                    is TypedDigitDisplayState.Entered -> {
                        digitInputTextView.text = state.digit.toIntegerText()
                        // Forced visible so an entry made mid-blink is not left hidden.
                        digitInputTextView.visibility = View.VISIBLE
                        digitInputTextView.setTag(BLINKING, state)
                    }
                }
            }
        }

    init {

        // Setting a listener makes the root clickable, so taps on the overlay background are
        // consumed instead of reaching views beneath it.
        rootView.setOnClickListener {
            onRootViewClicked()
        }

        digitButtons.forEach { buttonEntry ->
            val digit = buttonEntry.key
            val button = buttonEntry.value

            button.setOnClickListener {
                onDigitClicked(digit)
            }
        }

        exitButton.setOnClickListener {
            // Leaving through the exit button counts as failure.
            onAgeGateEnded(Result.Failure)
        }

        // The round gets these two callbacks so it can drive the slot views and report its
        // outcome.
        Round(Question.createRandomized(), ::updateInput, ::onRoundCompleted).let { newRound ->
            updateQuestionUiFor(newRound.question)

            currentRound = newRound
        }

        // Blinking starts at construction, without waiting for show().
        startTogglingHandler()
    }

    private fun onAgeGateEnded(result: Result) {
        // The caller is told the result before the overlay is hidden.
        onEnded(result)
        hide()
    }

    enum class Result {
        Success,
        Failure,
    }

    internal fun onRoundCompleted(result: Round.Result) {

        Log.d(image.java.simpleName, "result= $result")

        // A successful round ends the gate, while a failed one replaces the round and keeps the
        // gate open; any other Round.Result is ignored.
        when (result) {
            Round.Result.Success -> onAgeGateEnded(Result.Success)
            Round.Result.Failure -> startANewRound()
            else -> {
                //Do nothing
            }
        }
    }

    internal fun updateInput(item: FourItems, state: TypedDigitDisplayState) {
        digitInputUi[item](state)
    }

    /**
     * Reset
     */
    private fun startANewRound() {
        // The old round is dropped and its question labels are overwritten by the new one.
        Round(Question.createRandomized(), ::updateInput, ::onRoundCompleted).let { newRound ->
            updateQuestionUiFor(newRound.question)

            currentRound = newRound
        }
    }

    private fun updateQuestionUiFor(question: Question) {
        question.digits.forEachIndexed { index: FourItems, digit: Digit ->
            questionDigits[index](digit)
        }
    }

    private fun onDigitClicked(digit: Digit) {
        Log.d(image.java.simpleName, "digit clicked : $digit")

        currentRound.onDigitEntered(digit)
    }

    private fun onRootViewClicked() {
        //Do nothing; except steal a TouchEvent
    }

    private fun doEndWithSuccess() {
        onEnded(Result.Success)
        hide()
    }

    fun show() {
        rootView.visibility = View.VISIBLE
        // Restarts the blink loop that hide() stopped.
        startTogglingHandler()
    }

    fun hide() {
        rootView.visibility = View.GONE
        stopTogglingHandler()
    }

    /**
     * Returns true and ends the gate with Failure only when the root view is VISIBLE; otherwise it
     * returns false and does nothing.
     */
    fun maybeExit(): Boolean =
        rootView.visibility.takeIf { it == View.VISIBLE }
            ?.also {
                onAgeGateEnded(Result.Failure)
            } != null
}
