/*
 * The app as Main starts it: Koin, then App in a window, showing Home, navigating and exiting.
 */
package love.forte.tools.ff.ui

import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import love.forte.tools.App
import love.forte.tools.ff.di.FfKoin
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.koin.core.context.stopKoin

class FfAppTest {
    @get:Rule
    val compose = createComposeRule()

    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * The onExit callback passed to App sets this flag.
     */
    private var exited = false

    @Before
    fun start() {
        // user.home points into the temp folder so that the app's files land there. The update URL
        // is a loopback address, so no update check leaves the machine.
        System.setProperty("user.home", tmp.root.path)
        System.setProperty("ff.update.url", "http://127.0.0.1:9/none")
        FfKoin.start()
        compose.setContent { App(onExit = { exited = true }) }
    }

    @After
    fun stop() {
        // Stopping Koin lets the next test's FfKoin.start run again without clashing with this
        // one.
        stopKoin()
    }

    @Test
    fun startShowsHome() {
        // Checks the home screen's title, its description and its four entries.
        listOf("File Flattener", "将目录中的文件按类型筛选并硬链接平铺到目标目录", "工作区", "配置", "关于", "退出")
            .forEach { compose.onNodeWithText(it).assertExists() }
    }

    @Test
    fun navigatesBetweenHomeAndPanelTabs() {
        compose.onNodeWithText("配置").performClick()
        compose.onNodeWithText("用户数据目录").assertExists()
        compose.onNodeWithText("日志").performClick()
        compose.onNodeWithText("暂无日志").assertExists()
        compose.onNodeWithText("工作区").performClick()
        // A substring match is used because the workspace's database message carries further text.
        compose.onNodeWithText("数据库未就绪", substring = true).assertExists()
        // The back control has no text, so it is found by its content description.
        compose.onNodeWithContentDescription("返回").performClick()
        compose.onNodeWithText("File Flattener").assertExists()
        compose.onNodeWithText("关于").performClick()
        compose.onNodeWithText("检查更新").assertExists()
    }

    @Test
    fun exitEndsTheApp() {
        compose.onNodeWithText("退出").performClick()
        // The click runs onExit before performClick returns, so the flag can be checked right
        // away.
        assertTrue(exited)
    }
}
