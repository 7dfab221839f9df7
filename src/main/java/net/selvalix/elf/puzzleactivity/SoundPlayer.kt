package net.selvalix.elf.puzzleactivity

/**
 * Plays and stops sounds by raw resource id.
 */
interface SoundPlayer {
    fun playSound(soundFile: Int)

    fun stopSound(soundResourceId: Int)

    fun stopAll()
}
