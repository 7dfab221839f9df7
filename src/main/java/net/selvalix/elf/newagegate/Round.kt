/*
 * Collects typed digits for a Question and refreshes every key's display state at construction and
 * after each digit. Once the entry count equals the question's size, it reports Success or
 * Failure.
 */
package net.selvalix.elf.newagegate

/**
 * Evaluates the user's input based on the generated question.
 */
class Round(
    val question: Question,
    var inputUpdate: (FourItems, TypedDigitDisplayState) -> Unit,
    val onCompleted: (Result) -> Unit
) {
    enum class Result {
        Success,
        Failure
    }

    private val enteredDigits = mutableListOf<Digit>()

    init {
        updateInputUi()
    }

    fun onDigitEntered(digit: Digit) {
        enteredDigits.add(digit)
        updateInputUi()
        // Only the exact count triggers onCompleted; later entries push the list past it and never
        // report again.
        if (enteredDigits.size == question.digits.size) {
            val success = enteredDigits.matches(question.digits.values)
            val result = if (success) Result.Success else Result.Failure
            onCompleted(result)
        }
    }

    private fun updateInputUi() {
        question.digits.forEachIndexed { key, _ ->
            val index = key.toIntIndex()
            val state = when {
                // With two digits entered, indices 0 and 1 show them, index 2 blinks and later
                // indices stay invisible.
                index <= enteredDigits.lastIndex -> TypedDigitDisplayState.Entered(enteredDigits[index])
                index == enteredDigits.size -> TypedDigitDisplayState.Blinking
                else -> TypedDigitDisplayState.Invisible
            }
            inputUpdate(key, state)
        }
    }
}
