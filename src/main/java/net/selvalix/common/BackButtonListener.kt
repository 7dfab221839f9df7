package net.selvalix.common

/** Allows activities to handle backbutton presses.
 *
 * Usually used by fragments who want to consume the backbutton press
 * rather than have the activity close and go to the previous screen.
 */
interface BackButtonListener {
    /** @return true if the backbutton press was consumed
     */
    fun onBackPressedAndReturnTrueIfConsumed(): Boolean
}
