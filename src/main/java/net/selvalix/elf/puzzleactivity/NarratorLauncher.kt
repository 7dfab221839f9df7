/*
 * Declares how a narrator story page is shown and hidden again.
 */
package net.selvalix.elf.puzzleactivity

import net.selvalix.elf.narrator.NarratorBoss

interface NarratorLauncher {
    fun showNarrator(storyPage: NarratorBoss.StoryPage)

    fun hideStoryPage()
}
