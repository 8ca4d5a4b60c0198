/*
 * The workspace: managed targets on the left, the add mode or the selected target on the right.
 */
package love.forte.tools.ff.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.nio.file.Path
import kotlinx.coroutines.launch
import love.forte.tools.ff.ui.components.FfCenteredContentLayout
import love.forte.tools.ff.ui.components.FfPrimaryButton
import love.forte.tools.ff.ui.workspace.FfManagedTargetEntry
import love.forte.tools.ff.ui.workspace.FfWorkspaceState
import love.forte.tools.ff.ui.workspace.components.FfAddModePane
import love.forte.tools.file_flattener.composeapp.generated.resources.Res
import love.forte.tools.file_flattener.composeapp.generated.resources.ic_refresh
import org.jetbrains.compose.resources.painterResource

@Composable
fun FfWorkspaceScreen(
    state: FfWorkspaceState?,
    onOpenConfig: () -> Unit,
) {
    // A null state means there is no workspace to show, so only a prompt and a button to the
    // config tab appear; the early return skips every remember below in that case.
    if (state == null) {
        FfCenteredContentLayout {
            Text("数据库未就绪，请先在配置中设置用户数据目录。")
            FfPrimaryButton("前往配置", onOpenConfig)
        }
        return
    }
    val scope = rememberCoroutineScope()
    // Keyed on state, so targets load on first show and load again whenever a new workspace state
    // instance is passed in.
    LaunchedEffect(state) { state.reloadTargets() }
    // Holds the path of the chosen target, and null means add mode; it is remembered apart from
    // state.
    var selected by remember { mutableStateOf<Path?>(null) }

    Column(Modifier.fillMaxSize()) {
        if (state.running) {
            val (done, total) = state.progress
            // The guard avoids dividing by zero before any total is known: 0 / 0 shows an empty
            // bar and 3 / 12 shows a quarter.
            LinearProgressIndicator({ if (total > 0) done.toFloat() / total else 0f }, Modifier.fillMaxWidth())
            Text("$done / $total", style = MaterialTheme.typography.bodySmall)
        }
        Row(Modifier.fillMaxSize()) {
            Column(Modifier.width(260.dp).fillMaxHeight().padding(8.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("受管目标", Modifier.weight(1f), style = MaterialTheme.typography.titleSmall)
                    // This reload runs in the composition's scope, so leaving the screen cancels a
                    // reload in flight.
                    TextButton(onClick = { scope.launch { state.reloadTargets() } }) {
                        Icon(painterResource(Res.drawable.ic_refresh), contentDescription = "刷新")
                        Spacer(Modifier.width(8.dp))
                        Text("刷新")
                    }
                }
                LazyColumn {
                    item {
                        // Add mode counts as selected only when no target path is chosen.
                        NavigationDrawerItem(label = { Text("新增模式") }, selected = selected == null, onClick = { selected = null })
                    }
                    // Rows are keyed by the path string, so each row keeps its identity when the
                    // list reloads or reorders.
                    items(state.managedTargets, key = { it.path.toString() }) { entry ->
                        NavigationDrawerItem(
                            label = { Text(entry.path.toString(), maxLines = 1) },
                            selected = entry.path == selected,
                            onClick = { selected = entry.path },
                        )
                    }
                }
            }
            VerticalDivider()
            // The selection is looked up in the current list on every composition, so if a reload
            // drops the selected path, entry becomes null and the add pane shows while selected
            // still holds the old path.
            val entry = state.managedTargets.find { it.path == selected }
            if (entry == null) FfAddModePane(state, Modifier.weight(1f)) else FfTargetDetail(entry, state, Modifier.weight(1f))
        }
    }
}

/**
 * Shows one managed target's path and the sources its marker records, each with its extensions
 * joined by 、.
 */
@Composable
private fun FfTargetDetail(entry: FfManagedTargetEntry, state: FfWorkspaceState, modifier: Modifier) {
    Column(
        modifier.fillMaxHeight().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(entry.path.toString(), style = MaterialTheme.typography.titleMedium)
        Text("源目录", style = MaterialTheme.typography.titleSmall)
        entry.marker.sources.forEach { Text("${it.path}（${it.extensions.joinToString("、")}）") }
        // This is launched in the workspace's own scope, not the composition's, so an update keeps
        // running if the detail pane goes away; the button is disabled while any run is in
        // progress, because every run shares the running flag.
        FfPrimaryButton("更新", onClick = { state.scope.launch { state.updateTarget(entry.path) } }, enabled = !state.running)
    }
}
