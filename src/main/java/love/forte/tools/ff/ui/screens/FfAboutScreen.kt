/*
 * Shows the about screen inside the shared centered layout: the app's name, version and URLs, the
 * JVM memory figures refreshed every second, and a button that checks for a newer release together
 * with what the last check found.
 */
package love.forte.tools.ff.ui.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import love.forte.tools.ff.FfBuildConfig
import love.forte.tools.ff.ui.components.FfCenteredContentLayout
import love.forte.tools.ff.ui.components.FfOutlinedButton
import love.forte.tools.ff.version.FfAppUpdateManager
import org.koin.compose.koinInject

@Composable
fun FfAboutScreen() {
    // The update manager comes from the Koin container, and its state flow drives both the
    // button's enabled flag and the result line below.
    val updateManager = koinInject<FfAppUpdateManager>()
    val updateState by updateManager.state.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // Read once synchronously, so the first frame already has figures instead of waiting a second.
    var memory by remember { mutableStateOf(readRuntimeMemory()) }

    // Keyed on Unit, this loop starts once when the screen enters composition and ends only when
    // it is cancelled because the screen leaves composition.
    LaunchedEffect(Unit) {
        while (true) {
            delay(1000)
            memory = readRuntimeMemory()
        }
    }

    FfCenteredContentLayout {
        Text("关于", style = MaterialTheme.typography.titleLarge)
        Text("${FfBuildConfig.APP_NAME}  版本 ${FfBuildConfig.VERSION}", style = MaterialTheme.typography.bodyLarge)
        Text("项目地址：${FfBuildConfig.GITHUB_URL}", style = MaterialTheme.typography.bodyMedium)
        Text("下载地址：${FfBuildConfig.DOWNLOAD_URL}", style = MaterialTheme.typography.bodyMedium)
        // Runtime reports bytes, and integer division truncates: with 256 MiB total and 100 MiB
        // free, used shows 156 MB and the total shows 256 MB.
        val usedMb = (memory.totalMemory - memory.freeMemory) / MB
        Text(
            "JVM 内存：已用 $usedMb MB / 共 ${memory.totalMemory / MB} MB",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // The check runs in the composition's scope, so leaving the screen cancels it, and the
        // button is disabled while a check runs so a click cannot start a second one.
        FfOutlinedButton(
            text = "检查更新",
            onClick = { scope.launch { checkAppUpdates(updateManager) } },
            enabled = !updateState.checking,
        )
        // The error comes before the version, since a failed check keeps the last found version.
        val result = when {
            updateState.checking -> "正在检查…"
            updateState.error != null -> "检查更新失败：${updateState.error}"
            updateState.updateAvailable -> "发现新版本 ${updateState.latestVersion}，下载：${FfBuildConfig.DOWNLOAD_URL}"
            // This is reached only with no error and no update available, so a known latest
            // version means the app is current.
            updateState.latestVersion != null -> "已是最新版本"
            else -> null
        }
        // Null means no check has produced anything yet, so no result line is drawn.
        if (result != null) {
            Text(
                result,
                style = MaterialTheme.typography.bodyMedium,
                color = if (updateState.error != null) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface,
            )
        }
    }
}

/**
 * 1,048,576 bytes, the divisor for both MB figures.
 */
private const val MB = 1024 * 1024

/**
 * freeMemory and totalMemory describe the heap the JVM has reserved so far, not its maximum.
 */
private fun readRuntimeMemory(): RuntimeMemoryState =
    Runtime.getRuntime().let { RuntimeMemoryState(freeMemory = it.freeMemory(), totalMemory = it.totalMemory()) }
