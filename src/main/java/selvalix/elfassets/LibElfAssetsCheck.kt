/*
 * Singleton object holding a fixed marker string for the elfassets package.
 */
package selvalix.elfassets

object LibElfAssetsCheck
{
    val checkText = "LibElfAssetsCheck"
}
