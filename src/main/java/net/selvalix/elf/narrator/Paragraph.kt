/*
 * Collects lines of text in the order they are added.
 */
package net.selvalix.elf.narrator

class Paragraph {
    val lines = mutableListOf<String>()

    fun addLine(line: String) {
        lines.add(line)
    }
}
