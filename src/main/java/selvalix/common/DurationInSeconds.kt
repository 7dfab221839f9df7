/*
 * Gives a second count its own type, so the seconds postAfter overload is chosen.
 */
package selvalix.common

@JvmInline
value class DurationInSeconds(
    val seconds: Double)
