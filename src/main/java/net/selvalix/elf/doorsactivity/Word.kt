/*
 * Holds one word with an optional "[seconds]" prefix. The constructor strips the prefix and stores
 * it as milliseconds. For example, "[1.5]Hi" gives delay 1500, and getTextWithTime rebuilds it as
 * "[1.500]Hi".
 */
package net.selvalix.elf.doorsactivity

import android.view.View

import java.util.regex.Pattern

class Word(text: String) {
    private val text: String
    var delay: Long = -1
    var view: View? = null
    private var isFirstWord = false

    fun isFirstWord(): Boolean {
        return isFirstWord
    }

    fun getText(): CharSequence {
        return text
    }

    fun getTextWithTime(): String {
        // Delays below 1, including the default -1, return the bare text.
        return if (delay < 1) {
            text
        } else {
            String.format("[%.3f]%s", delay / 1000f, text)
        }
    }

    private fun parseText(text: String): String {
        var text = text
        val m = timeInfoPattern.matcher(text)
        if (m.find()) {
            val delay: Float
            delay = m.group(1).toFloat()
            this.delay = (delay * 1000).toLong()
            text = m.group(2)
        }
        return text
    }

    /**
     * Runs after delay's -1 initializer because Kotlin runs initializers in declaration order, so
     * a parsed delay is not overwritten.
     */
    init {
        this.text = parseText(text)
    }

    fun setIsFirst(isFirstWord: Boolean) {
        this.isFirstWord = isFirstWord
    }

    companion object {
        private val timeInfoPattern = Pattern.compile("^\\[(.+)\\](.+)")
    }
}
