/*
 * Gives a millisecond count its own type, so the millisecond postAfter overload is chosen.
 */
package selvalix.common

@JvmInline
value class DurationInMilliseconds(
    val milliSeconds: Double)
