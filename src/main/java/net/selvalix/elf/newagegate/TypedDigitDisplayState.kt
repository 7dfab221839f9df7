/*
 * One typed-digit slot's look: hidden, blinking, or showing its entered digit.
 */
package net.selvalix.elf.newagegate

sealed class TypedDigitDisplayState {
    object Invisible : TypedDigitDisplayState()
    object Blinking : TypedDigitDisplayState()
    data class Entered(val digit: Digit) : TypedDigitDisplayState()
}
