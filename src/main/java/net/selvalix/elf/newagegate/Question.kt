/*
 * Picks distinct random digits, keys them by FourItems, and formats them as localized words joined
 * by "  |  ".
 */
package net.selvalix.elf.newagegate

import android.content.Context

class Question(val digits : SafeEnumMap<FourItems, Digit>) {
    fun format(context: Context) = digits.values.joinToString(separator = "  |  ") {
        context.resources.getString(it.toWord().id)
    }

    companion object {
        fun createRandomized(): Question {
            val digits = Digit.values().toMutableList()
            val selected = mutableListOf<Digit>()
            // Removing each pick from the pool keeps the four digits distinct; with fewer than
            // four Digit values, random() throws on the emptied list.
            repeat(4) {
                val digit = digits.random()
                selected.add(digit)
                digits.remove(digit)
            }
            val safeMap = selected.toList().let { SafeEnumMap(it, FourItems.values()) }
            return Question(safeMap)
        }
    }
}
