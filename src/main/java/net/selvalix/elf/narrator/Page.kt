/*
 * Holds one story page's paragraphs in the order the parser adds them.
 */
package net.selvalix.elf.narrator

internal class Page (pageId:String?) {
    private val paragraphList = mutableListOf<Paragraph>()

    val paragraphs get() = paragraphList

    fun add(p:Paragraph) {
        paragraphList.add(p)
    }
}
