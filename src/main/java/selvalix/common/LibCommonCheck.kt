/*
 * Singleton that exposes one fixed text, marked for translation.
 */
package selvalix.common

object LibCommonCheck {
    val checkText: String = /*I18n*/ "LibCommonCheck"
}
