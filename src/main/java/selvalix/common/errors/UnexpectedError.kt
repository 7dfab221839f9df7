/*
 * Wraps a caught throwable with a fatal flag that defaults to true.
 */
package selvalix.common.errors

class UnexpectedError(
    val throwable: Throwable,
    val fatal: Boolean = true,
)
