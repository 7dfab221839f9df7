/*
 * A compile-time constant fixed at false; because it is const, its value is inlined where it is
 * read.
 */
package selvalix.elffreegoogleplay

const val SHOULD_LAUNCH_VIDEOPLAYER = false
