/*
 * Holds a fixed marker string, shown on the root screen.
 */
package selvalix.mobile

object LibMobileCheck {
    val checkText = run {
        "LibMobileCheck"
    }
}
