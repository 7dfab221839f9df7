package net.selvalix.common

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.RelativeSizeSpan

/**
 * A SpannableStringBuilder whose appendScaled text is drawn at a relative size.
 */
class StyledSpannableStringBuilder : SpannableStringBuilder() {
    fun appendScaled(text: String, scale: Float): StyledSpannableStringBuilder {
        val start = length
        append(text)
        setSpan(RelativeSizeSpan(scale), start, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return this
    }
}
