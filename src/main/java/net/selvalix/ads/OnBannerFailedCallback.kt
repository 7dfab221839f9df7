/*
 * Declares one callback, OnBannerFailed, which receives a message string.
 */
package net.selvalix.ads

interface OnBannerFailedCallback {
    fun OnBannerFailed(message: String)
}
