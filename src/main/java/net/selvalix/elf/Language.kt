/*
 * Maps two-letter language codes to a fixed set of supported languages, each holding a string
 * resource for its picker label. A settings override is tried first, then the device locale's
 * language, and DEFAULT is returned when neither matches.
 */
package net.selvalix.elf

import com.dancingsquirrel.elf.R
import java.util.Locale

enum class Language(val la2: String?, val labelForPickerResId: Int) {
    DEFAULT(null, R.string.language_picker__default),
    ENGLISH("en", R.string.language_picker__en),
    SPANISH("es", R.string.language_picker__es),
    GERMAN("de", R.string.language_picker__de),
    FRENCH("fr", R.string.language_picker__fr),
    PORTUGUESE("pt", R.string.language_picker__pt),
    RUSSIAN("ru", R.string.language_picker__ru),
    ITALIAN("it", R.string.language_picker__it),
    KOREAN("ko", R.string.language_picker__ko),
    JAPANESE("ja", R.string.language_picker__ja);

    companion object {

        /**
         * Example: override null falls to the locale; locale "de" gives GERMAN, while locale "zh"
         * leaves DEFAULT.
         */
        fun fromSettingsString(languageOverride: String?): Language {
            var chosenLanguage = parseFromLa2(languageOverride)
            if (chosenLanguage == DEFAULT)
                chosenLanguage = parseFromLa2(Locale.getDefault().language)
            return chosenLanguage
        }

        fun parseFromLa2(la2: String?): Language {
            // Codes of any other length, such as "eng" or "", return DEFAULT without scanning.
            if (la2 == null || la2.length != 2)
                return DEFAULT

            for (language in Language.values()) {
                if (language.la2 == null)
                    continue

                if (language.la2 == la2)
                    return language
            }

            return DEFAULT
        }
    }

}
