package net.selvalix.elf.remotesettings

import net.selvalix.elf.freshDatabase
import net.selvalix.elf.LANDSCAPE
import net.selvalix.elf.idle
import net.selvalix.elf.main.Settings
import net.selvalix.elf.startLauncher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowPausedAsyncTask
import stubs.RemoteSettingsServer
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = LANDSCAPE)
class RemoteSettingsTest {
    init { freshDatabase() }

    @get:Rule val tmp = TemporaryFolder()
    private val settings = Settings(RuntimeEnvironment.getApplication())
    private val file by lazy { tmp.newFile("remote.json") }
    private val server by lazy { RemoteSettingsServer(file.toPath()) }
    private val seeded by lazy { "{\"remoteUrl\":\"${server.remoteUrl()}\",\"intervalHours\":1}" }

    /** Serves the body, points the stored settings at the server and starts the calendar, its download run in place. */
    private fun startCalendarServing(body: String) {
        file.writeText(body)
        settings.setRemoteCommand(seeded)
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        startLauncher()
        idle(0.1)
    }

    @After
    fun stopServer() = server.stop()

    @Test
    fun calendarStartFetchesAndStoresTheSettingsOncePerInterval() {
        val json = "{\"net_men\":0.5,\"v\":\"2\",\"remoteUrl\":\"${server.remoteUrl()}\",\"intervalHours\":1}"
        startCalendarServing(json)
        val user = Settings.toUserCode(UUID.fromString(settings.getUserCode()))
        assertEquals(1, server.requests.size)
        assertTrue(server.requests[0], server.requests[0].startsWith("/fernlight/remote?v=2&user=$user&monet="))
        assertEquals(json, settings.getRemoteCommand())

        startLauncher()
        idle(0.1)
        assertEquals(1, server.requests.size)
    }

    @Test
    fun aBodyThatIsNotSettingsJsonIsNotStored() {
        startCalendarServing("<html>maintenance</html>")
        assertEquals(1, server.requests.size)
        assertEquals(seeded, settings.getRemoteCommand())
    }
}
