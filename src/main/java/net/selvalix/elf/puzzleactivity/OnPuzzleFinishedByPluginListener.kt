/*
 * Callback for a puzzle ended by a plugin rather than normally.
 */
package net.selvalix.elf.puzzleactivity

interface OnPuzzleFinishedByPluginListener {
    fun onPuzzleFinishedByPlugin()
}
