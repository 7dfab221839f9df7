/*
 * Exposes which store the build targets; only GOOGLE_PLAY is defined.
 */
package selvalix.common

interface AmazonFireOrGooglePlayConfig {
    val amazonFireOrGooglePlay: AmazonFireOrGooglePlay

    enum class AmazonFireOrGooglePlay {
        GOOGLE_PLAY
    }
}
