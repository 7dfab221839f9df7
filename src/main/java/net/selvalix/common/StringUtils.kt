/*
 * Truncates text to at most length characters, returning "null" for null text and "" for lengths
 * below 1.
 */
package net.selvalix.common

fun abbreviate(text: String?, length: Int) : String {
    if (text == null) {
        return "null"
    }
    if (length < 1){
        return ""
    }

    val headLength = length.coerceAtMost(text.length)
    return text.substring(0, headLength);
}
