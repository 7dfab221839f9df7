/*
 * Declares an empty marker interface with no members at all.
 */
package selvalix.common

interface MainInterface
