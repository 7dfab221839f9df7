/*
 * Singleton object holding a fixed marker string for the googleplay package.
 */
package selvalix.googleplay

object LibGooglePlayCheck
{
    val checkText = "LibGooglePlayCheck"
}
