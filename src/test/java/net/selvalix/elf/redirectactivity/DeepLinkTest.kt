/*
 * Checks that a VIEW link with the "akal" scheme and the browsable category resolves to
 * RedirectActivity, and that running that activity with the link starts a PuzzleActivity for the
 * door the link names and then finishes the redirect.
 */
package net.selvalix.elf.redirectactivity

import net.selvalix.elf.freshDatabase
import android.content.Intent
import android.net.Uri
import net.selvalix.elf.LANDSCAPE
import net.selvalix.elf.doorsactivity.Door
import net.selvalix.elf.main.DoorIntentUtils
import net.selvalix.elf.nextStartedActivity
import net.selvalix.elf.puzzleactivity.PuzzleActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = LANDSCAPE)
class DeepLinkTest {
    init { freshDatabase() }

    @Test
    fun aDoorLinkOpensThatDoorsPuzzle() {
        val app = RuntimeEnvironment.getApplication()
        // The door's name follows the scheme; the browsable category matches the way a browser
        // sends a link.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("akal:DOOR5#")).addCategory(Intent.CATEGORY_BROWSABLE)
        val target = app.packageManager.resolveActivity(link, 0)!!.activityInfo.name
        assertEquals(RedirectActivity::class.java.name, target)

        // setClassName makes the link explicit to the resolved activity, so the built activity
        // receives the link as its intent.
        val redirect = Robolectric.buildActivity(RedirectActivity::class.java, link.setClassName(app, target)).setup().get()
        val puzzle = nextStartedActivity(redirect)
        assertTrue(puzzle is PuzzleActivity)
        // The door id carried to the puzzle is read back with the same utility the app uses.
        assertEquals(Door.Id.DOOR5, DoorIntentUtils.getDoorIdFromIntent(puzzle.intent))
        assertTrue(redirect.isFinishing)
    }
}
