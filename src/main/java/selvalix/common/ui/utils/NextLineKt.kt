/*
 * Small string helpers for building multi-line text by appending newline-separated lines.
 */
@file:JvmName("NextLineKt")

package selvalix.common.ui.utils

fun String.nextLine(s:String = ""):String {
    return this + "\n" + s
}

fun String.emptyLine():String {
    return nextLine()
}

fun firstLine(s:String = ""):String {
    return s
}
