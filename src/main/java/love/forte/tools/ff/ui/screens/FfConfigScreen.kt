/*
 * The Config tab: the user data directory (typed or picked, then applied), the database state,
 * and the theme and concurrency limit, which are stored in that database.
 */
package love.forte.tools.ff.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.nio.file.Path
import kotlinx.coroutines.launch
import love.forte.tools.ff.FfConstants
import love.forte.tools.ff.db.FfDatabaseInitState
import love.forte.tools.ff.storage.FfAppSettings
import love.forte.tools.ff.storage.FfAppTheme
import love.forte.tools.ff.ui.components.FfCenteredContentLayout
import love.forte.tools.ff.ui.components.FfOutlinedButton
import love.forte.tools.ff.ui.components.FfPrimaryButton

@Composable
fun FfConfigScreen(
    userDataDir: Path?,
    dbInitState: FfDatabaseInitState?,
    settings: FfAppSettings,
    onUpdateSettings: (FfAppSettings) -> Unit,
    onUpdateUserDataDir: (Path) -> Unit,
) {
    val scope = rememberCoroutineScope()
    // Keyed on userDataDir, so the field resets to the current directory whenever the caller
    // passes a new one, and unapplied edits are dropped; a null directory shows as an empty field.
    val userDataDirText = remember(userDataDir) { mutableStateOf(userDataDir?.toString().orEmpty()) }
    // This state is not keyed, so an error survives a change of userDataDir until the user edits
    // the field.
    val userDataDirError = remember { mutableStateOf<String?>(null) }

    FfCenteredContentLayout {
        Text("配置", style = MaterialTheme.typography.titleLarge)
        // Typing clears any error at once, so the message only ever describes the last apply or
        // pick attempt.
        OutlinedTextField(
            value = userDataDirText.value,
            onValueChange = {
                userDataDirText.value = it
                userDataDirError.value = null
            },
            label = { Text("用户数据目录") },
            isError = userDataDirError.value != null,
            supportingText = userDataDirError.value?.let { { Text(it) } },
            singleLine = true,
            modifier = Modifier.fillMaxWidth(),
        )
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The picker runs in the screen's scope and receives both state holders, so its result
            // lands in the same field and error line.
            FfOutlinedButton(text = "选择目录", onClick = { scope.launch { pickUserDataDir(userDataDirText, userDataDirError) } })
            // Only blank input is rejected here; for example "  /data " is trimmed to "/data" and
            // passed on as a Path, and the caller decides what applying it means.
            FfPrimaryButton(text = "应用", onClick = {
                val text = userDataDirText.value.trim()
                if (text.isEmpty()) userDataDirError.value = "请选择或输入用户数据目录"
                else onUpdateUserDataDir(Path.of(text))
            })
        }
        Text(
            text = "数据库：" + when (dbInitState) {
                null, FfDatabaseInitState.NotInitialized -> "未就绪（请先设置用户数据目录）"
                FfDatabaseInitState.Initializing -> "初始化中…"
                FfDatabaseInitState.Ready -> "已就绪"
                is FfDatabaseInitState.Failed -> "初始化失败：${dbInitState.error.message}"
            },
            color = if (dbInitState is FfDatabaseInitState.Failed) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface,
        )
        // Settings live in the database, so they can be changed once it is ready.
        if (dbInitState == FfDatabaseInitState.Ready) {
            // Each change goes out as a full copy of settings through onUpdateSettings; the screen
            // keeps no settings of its own, so the chips and count show whatever the caller passes
            // back.
            Text("主题", style = MaterialTheme.typography.titleMedium)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // There is one chip per enum entry, and the selected chip is the one equal to
                // settings.theme; every entry other than CherryRed gets the second label.
                FfAppTheme.entries.forEach { theme ->
                    FilterChip(
                        selected = settings.theme == theme,
                        onClick = { onUpdateSettings(settings.copy(theme = theme)) },
                        label = { Text(if (theme == FfAppTheme.CherryRed) "樱桃红" else "经典黑") },
                    )
                }
            }
            Text("并发任务数（1..64）", style = MaterialTheme.typography.titleMedium)
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                // coerceIn clamps to 1..MAX_LINK_CONCURRENCY, so at 1 the minus button yields 1
                // again, and the caller still receives an update with the unchanged value.
                FfOutlinedButton(text = "-", onClick = {
                    onUpdateSettings(settings.copy(concurrencyLimit = (settings.concurrencyLimit - 1).coerceIn(1, FfConstants.MAX_LINK_CONCURRENCY)))
                })
                Text(settings.concurrencyLimit.toString())
                // Likewise, at the upper limit the plus button clamps back to the maximum instead
                // of going past it.
                FfOutlinedButton(text = "+", onClick = {
                    onUpdateSettings(settings.copy(concurrencyLimit = (settings.concurrencyLimit + 1).coerceIn(1, FfConstants.MAX_LINK_CONCURRENCY)))
                })
            }
        }
    }
}
