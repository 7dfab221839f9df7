/*
 * Expands a template by replacing each {name} token with its value from a map and returns the
 * result as a Spannable. A single pass over the characters uses a parsingToken flag and one shared
 * buffer that holds literal text outside braces and the token name inside them. Literal text goes
 * to the builder through append and replacement values through appendScaled with the given factor.
 * The private someTesting method runs a list of sample templates and logs either each result or
 * the exception it raised.
 */
package net.selvalix.common

import android.text.Spannable
import android.util.Log

class StringFormatUtils {

    companion object {
        /**
         * Example: "a{a}a" with a→Ananas. The first 'a' is buffered, '{' flushes "a" as plain
         * text, the 'a' after it is buffered as the name, '}' looks up "a" and appends "Ananas"
         * scaled, and the last 'a' is flushed after the loop. A second '{' before a '}' throws, as
         * does a '}' with no open '{' or a name missing from the map.
         */
        @JvmStatic fun formatTemplateWithReplacements(template: String, replacements: Map<String, String>, textScaleFactor: Float): Spannable {
            // True between a '{' and its '}'. It decides whether the buffer is literal text or a
            // token name.
            var parsingToken = false
            val chars = template.toCharArray()
            val builder = StyledSpannableStringBuilder()
            var replacementName = StringBuilder()

            for (c in chars) {
                if (c == '{') {

                    if (parsingToken) {
                        throw RuntimeException("Could not parse formatted string. '{' found but bad format")
                    }
                    // The literal text seen so far is flushed before the token starts, so output
                    // order matches the template.
                    builder.append(replacementName)
                    replacementName = StringBuilder()
                    parsingToken = true
                } else if (c == '}') {
                    if (!parsingToken) {
                        throw RuntimeException("Could not parse formatted string. '}' found but bad format")
                    }
                    // There is no fallback for a missing key, and the token text itself is never
                    // written out.
                    val replacement = replacements[replacementName.toString()]
                            ?: throw RuntimeException("no replacement found for {$replacementName}")
                    builder.appendScaled(replacement, textScaleFactor)
                    replacementName = StringBuilder()
                    parsingToken = false
                } else {
                    replacementName.append(c)
                }
            }
            //append what's left
            builder.append(replacementName)

            return builder
        }
    }
    /**
     * Each case has its own try, so a throwing template such as "{c}" (no key c) is logged and the
     * next case still runs. The last case expands the key "aaa" twice in one template.
     */
    private fun someTesting() {
        val map = HashMap<String, String>()
        map.clear()
        map["a"] = "Ananas"
        try {
            Log.v("x", "=====================================")
            map.clear()
            map["a"] = "Ananas"
            Log.v("x", "builder=  " + formatTemplateWithReplacements("{a}", map, 2.0f))
        } catch (e: Exception) {
            Log.v("x", "exception=  $e")
        }
        try {
            Log.v("x", "=====================================")
            map.clear()
            map["a"] = "Ananas"
            map["b"] = "Bananas"
            Log.v("x", "builder=  " + formatTemplateWithReplacements("{b}", map, 2.0f))
        } catch (e: Exception) {
            Log.v("x", "exception=  $e")
        }

        try {
            Log.v("x", "=====================================")
            map.clear()
            map["a"] = "Ananas"
            map["b"] = "Bananas"
            Log.v("x", "builder=  " + formatTemplateWithReplacements("{c}", map, 2.0f))
        } catch (e: Exception) {
            Log.v("x", "exception=  $e")
        }

        try {
            Log.v("x", "=====================================")
            map.clear()
            map["a"] = "Ananas"
            Log.v("x", "builder=  " + formatTemplateWithReplacements("{a}", map, 2.0f))
        } catch (e: Exception) {
            Log.v("x", "exception=  $e")
        }

        try {
            Log.v("x", "=====================================")
            map.clear()
            map["a"] = "Ananas"
            Log.v("x", "builder=  " + formatTemplateWithReplacements("a{a}", map, 2.0f))
        } catch (e: Exception) {
            Log.v("x", "exception=  $e")
        }

        try {
            Log.v("x", "=====================================")
            map.clear()
            map["a"] = "Ananas"
            Log.v("x", "builder=  " + formatTemplateWithReplacements("a{a}a", map, 2.0f))
        } catch (e: Exception) {
            Log.v("x", "exception=  $e")
        }

        try {
            Log.v("x", "=====================================")
            map.clear()
            map["a"] = "Ananas"
            Log.v("x", "builder=  " + formatTemplateWithReplacements("{a}a", map, 2.0f))
        } catch (e: Exception) {
            Log.v("x", "exception=  $e")
        }

        try {
            Log.v("x", "=====================================")
            map.clear()
            map["a"] = "Ananas"
            Log.v("x", "builder=  " + formatTemplateWithReplacements("a{aaa}a", map, 2.0f))
        } catch (e: Exception) {
            Log.v("x", "exception=  $e")
        }

        try {
            Log.v("x", "=====================================")
            map.clear()
            map["a"] = "Ananas"
            Log.v("x", "builder=  " + formatTemplateWithReplacements("aaa{aaa}aaa", map, 2.0f))
        } catch (e: Exception) {
            Log.v("x", "exception=  $e")
        }

        try {
            Log.v("x", "=====================================")
            map.clear()
            map["aaa"] = "Ananas"
            Log.v("x", "builder=  " + formatTemplateWithReplacements("aaa{aaa}{aaa}aaa", map, 2.0f))
        } catch (e: Exception) {
            Log.v("x", "exception=  $e")
        }
    }
}
