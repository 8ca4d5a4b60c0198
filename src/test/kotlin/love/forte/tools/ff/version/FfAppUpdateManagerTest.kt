/*
 * Tests FfAppUpdateManager against the release server stand-in, and its version comparison.
 */
package love.forte.tools.ff.version

import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import love.forte.tools.ff.version.FfAppUpdateManager.Companion.compareVersions
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import stubs.RELEASE_PATH
import stubs.startReleaseServer

class FfAppUpdateManagerTest {
    /**
     * Starts a server on a free port and points the update URL at it, which the manager reads on
     * its next check.
     */
    private fun serve(version: String): HttpServer = startReleaseServer(version).also {
        System.setProperty("ff.update.url", "http://127.0.0.1:${it.address.port}$RELEASE_PATH")
    }

    @After
    fun clearProperty() {
        // Clearing the property makes later tests fall back to the default URL.
        System.clearProperty("ff.update.url")
    }

    @Test
    fun upToDateThenErrorThenRecovers() = runBlocking {
        val manager = FfAppUpdateManager("1.0.4")
        // The check finishes before the server is stopped. Equal versions leave updateAvailable
        // false.
        serve("1.0.4").also { manager.checkForUpdates() }.stop(0)
        assertEquals(FfAppUpdateState(latestVersion = "1.0.4"), manager.state.value)
        // The server is gone: the check records the error, keeps the last version and returns.
        manager.checkForUpdates()
        val failed = manager.state.value
        assertNotNull(failed.error)
        // The error is set, checking is back to false, and the last known version is kept.
        assertEquals(FfAppUpdateState(latestVersion = "1.0.4", error = failed.error), failed)
        // The new server has a new port, and serve updates the property to match it.
        val server = serve("1.0.5")
        try {
            manager.checkForUpdates()
            // A successful check replaces the failed state and clears its error.
            assertEquals(FfAppUpdateState(latestVersion = "1.0.5", updateAvailable = true), manager.state.value)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun comparesNumberByNumber() {
        // Parts compare as numbers, so 10 > 4, even though "10" < "4" as strings.
        assertTrue(compareVersions("1.0.10", "1.0.4") > 0)
        assertTrue(compareVersions("1.0.4", "1.0.10") < 0)
        assertEquals(0, compareVersions("v1.0.4", "1.0.4"))
        // The missing third part of "1.0" counts as 0.
        assertEquals(0, compareVersions("1.0", "1.0.0"))
    }
}
