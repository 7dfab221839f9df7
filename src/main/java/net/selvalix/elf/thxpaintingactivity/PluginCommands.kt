/*
 * Declares two commands: toggle user drawing and bring colors forward.
 */
package net.selvalix.elf.thxpaintingactivity

interface PluginCommands {
    fun setIsUserAbleToDraw(isUserAbleToDraw: Boolean)
    fun bringColorsToTheFront()
}
