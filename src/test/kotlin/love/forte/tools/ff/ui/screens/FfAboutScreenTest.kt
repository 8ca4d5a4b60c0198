/*
 * Tests that the about screen's check button shows the newer version the release server stand-in
 * serves.
 */
package love.forte.tools.ff.ui.screens

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import love.forte.tools.ff.version.FfAppUpdateManager
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import stubs.RELEASE_PATH
import stubs.startReleaseServer

class FfAboutScreenTest {
    @get:Rule
    val rule = createComposeRule()

    /**
     * The server starts when the test class is built, on a free port, and serves 1.0.5.
     */
    private val server = startReleaseServer("1.0.5")

    @After
    fun tearDown() {
        // Stopping Koin, the server and the property leaves no module, port or URL behind for
        // other tests.
        stopKoin()
        server.stop(0)
        System.clearProperty("ff.update.url")
    }

    @Test
    fun checkButtonShowsNewerVersion() {
        // The property is set before the click, and the manager reads it on every check.
        System.setProperty("ff.update.url", "http://127.0.0.1:${server.address.port}$RELEASE_PATH")
        // The manager reports 1.0.4 as the current version, so the served 1.0.5 counts as newer.
        startKoin { modules(module { single { FfAppUpdateManager("1.0.4") } }) }
        rule.setContent { FfAboutScreen() }
        rule.onNodeWithText("检查更新").performClick()
        // The check runs asynchronously, so the test polls for up to 5000 ms until the text
        // appears. It fails if the text never shows.
        rule.waitUntil(5000) { rule.onAllNodesWithText("发现新版本 1.0.5", substring = true).fetchSemanticsNodes().isNotEmpty() }
    }
}
