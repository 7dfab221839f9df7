/*
 * Tests the remote settings download that the calendar launch triggers, against a
 * RemoteSettingsServer that serves the contents of a temporary file and records each request URL.
 * startCalendarServing() writes the body, routes HTTP through the server with the proxy system
 * properties, stores a starting settings JSON, makes AsyncTasks run in the calling thread and
 * starts the calendar; stopServer() clears the properties and stops the server after each test.
 * The tests check the request URL, that the served JSON is stored, that a second launch within the
 * interval sends nothing, that a non-JSON body leaves the stored value alone, and that a stored
 * URL on another host is not requested.
 */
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

/**
 * Requests go through the proxy, so this host is never contacted itself.
 */
private const val REMOTE_URL = "http://fernlight.example/remote"

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = LANDSCAPE)
class RemoteSettingsTest {
    init { freshDatabase() }

    /**
     * The rule creates a new temporary folder for each test.
     */
    @get:Rule val tmp = TemporaryFolder()
    private val settings = Settings(RuntimeEnvironment.getApplication())
    /**
     * Lazy, so the file is created only after the rule has set up its folder, which happens after
     * construction.
     */
    private val file by lazy { tmp.newFile("remote.json") }
    private val server by lazy { RemoteSettingsServer(file.toPath()) }
    /**
     * The settings stored before launch: the remote URL and a one-hour interval.
     */
    private val seeded = "{\"remoteUrl\":\"$REMOTE_URL\",\"intervalHours\":1}"

    /** Serves the body, sends the loader's requests to the server and starts the calendar, its download run in place. */
    private fun startCalendarServing(body: String, stored: String = seeded) {
        file.writeText(body)
        // Plain HTTP connections go to the local server as a proxy, so it sees the full URL being
        // requested.
        System.setProperty("http.proxyHost", "localhost")
        System.setProperty("http.proxyPort", server.port().toString())
        settings.setRemoteCommand(stored)
        // The download's AsyncTask runs inline, so it has finished when startLauncher() returns.
        ShadowPausedAsyncTask.overrideExecutor { it.run() }
        startLauncher()
        idle(0.1)
    }

    @After
    fun stopServer() {
        System.clearProperty("http.proxyHost")
        System.clearProperty("http.proxyPort")
        server.stop()
    }

    @Test
    fun calendarStartFetchesAndStoresTheSettingsOncePerInterval() {
        val json = "{\"net_men\":0.5,\"v\":\"2\",\"remoteUrl\":\"$REMOTE_URL\",\"intervalHours\":1}"
        startCalendarServing(json)
        // The user parameter is derived from the stored UUID user code.
        val user = Settings.toUserCode(UUID.fromString(settings.getUserCode()))
        assertEquals(1, server.requests.size)
        assertTrue(server.requests[0], server.requests[0].startsWith("$REMOTE_URL?v=2&user=$user&monet="))
        assertEquals(json, settings.getRemoteCommand())

        // A second launch within the one-hour interval sends no request.
        startLauncher()
        idle(0.1)
        assertEquals(1, server.requests.size)
    }

    @Test
    fun aBodyThatIsNotSettingsJsonIsNotStored() {
        startCalendarServing("<html>maintenance</html>")
        assertEquals(1, server.requests.size)
        // The stored settings keep the seeded value after a body that is not settings JSON.
        assertEquals(seeded, settings.getRemoteCommand())
    }

    @Test
    fun aStoredRemoteUrlOnAnotherHostIsNotFollowed() {
        // The stored remoteUrl names another host, yet the only request goes to REMOTE_URL.
        startCalendarServing("{}", "{\"remoteUrl\":\"http://mirror.example/fernlight/remote\",\"intervalHours\":1}")
        assertEquals(1, server.requests.size)
        assertTrue(server.requests[0], server.requests[0].startsWith("$REMOTE_URL?v=2&user="))
    }
}
