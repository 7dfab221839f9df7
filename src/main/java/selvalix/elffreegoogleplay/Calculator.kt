/*
 * An open class whose one method adds two Ints; overflow wraps, so Int.MAX_VALUE + 1 yields
 * Int.MIN_VALUE.
 */
package selvalix.elffreegoogleplay

open class Calculator
{
    fun add(x: Int, y: Int): Int
    {
        return x + y
    }
}
