package net.selvalix.elf.narrator

/**
 * Holds a page's paragraphs in the order the parser adds them; pageId is not stored.
 */
internal class Page (pageId:String?) {
    private val paragraphList = mutableListOf<Paragraph>()

    fun getParagraphs() = paragraphList

    fun add(p:Paragraph) {
        paragraphList.add(p)
    }
}
