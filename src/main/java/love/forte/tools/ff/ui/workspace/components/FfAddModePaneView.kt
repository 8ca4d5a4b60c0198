/*
 * The add mode pane: pick or drop source directories, edit their drafts and run the ready ones.
 */
package love.forte.tools.ff.ui.workspace.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.draganddrop.dragAndDropTarget
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draganddrop.DragAndDropEvent
import androidx.compose.ui.draganddrop.DragAndDropTarget
import androidx.compose.ui.draganddrop.DragData
import androidx.compose.ui.draganddrop.dragData
import androidx.compose.ui.unit.dp
import java.net.URI
import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.launch
import love.forte.tools.ff.ui.components.FfPrimaryButton
import love.forte.tools.ff.ui.screens.pickSourceDirs
import love.forte.tools.ff.ui.workspace.FfWorkspaceState
import love.forte.tools.file_flattener.composeapp.generated.resources.Res
import love.forte.tools.file_flattener.composeapp.generated.resources.ic_drop_zone
import love.forte.tools.file_flattener.composeapp.generated.resources.ic_folder_open
import org.jetbrains.compose.resources.painterResource

@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun FfAddModePane(state: FfWorkspaceState, modifier: Modifier = Modifier) {
    // Remembered per state, so the drop target captures the current workspace and is rebuilt only
    // when that instance changes.
    val dropTarget = remember(state) {
        object : DragAndDropTarget {
            override fun onDrop(event: DragAndDropEvent): Boolean {
                // Drag data that is not a file list is refused by returning false.
                val files = event.dragData() as? DragData.FilesList ?: return false
                // readFiles yields URI strings; those that do not map to a Path are dropped by
                // runCatching, and only existing directories remain.
                val dirs = files.readFiles()
                    .mapNotNull { runCatching { Path.of(URI(it)) }.getOrNull() }
                    .filter { Files.isDirectory(it) }
                // Returning false when no directory is left, for example after a drop of plain
                // files only, tells the platform the drop was not accepted.
                if (dirs.isEmpty()) return false
                // Adding is launched in the workspace scope, so the drop handler returns at once.
                state.scope.launch { state.addSourceDirs(dirs) }
                return true
            }
        }
    }
    Column(
        modifier.fillMaxHeight().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        ElevatedCard(Modifier.fillMaxWidth(), content = FfAddModePaneContent.dropHint)
        // The picker receives the whole state and runs in the workspace scope, so it keeps going
        // if the pane leaves composition.
        OutlinedButton(onClick = { state.scope.launch { pickSourceDirs(state) } }) {
            Icon(painterResource(Res.drawable.ic_folder_open), contentDescription = null)
            Spacer(Modifier.width(8.dp))
            Text("选择源目录")
        }
        OutlinedCard(
            Modifier.fillMaxWidth().dragAndDropTarget(
                shouldStartDragAndDrop = { it.dragData() is DragData.FilesList },
                target = dropTarget,
            ),
        ) {
            Column(Modifier.fillMaxWidth().padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                Icon(painterResource(Res.drawable.ic_drop_zone), contentDescription = null, Modifier.size(48.dp))
                Text("拖拽目录到此处", color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
        // Animates the gap above the cards in and out as the first draft appears or the last one
        // goes.
        AnimatedVisibility(visible = state.drafts.isNotEmpty(), content = FfAddModePaneContent.draftsSpacer)
        // key(draft.id) ties each card's composition to its draft, so removing one card does not
        // shift remembered state onto its neighbour.
        state.drafts.forEach { draft -> key(draft.id) { FfDraftCard(draft, state) } }
        // Enabled only when nothing is running and at least one draft is ready; runReadyDrafts
        // repeats the ready check and shows its own message when none is ready.
        FfPrimaryButton(
            "开始执行",
            onClick = { state.scope.launch { state.runReadyDrafts() } },
            enabled = !state.running && state.drafts.any { it.isReady },
        )
    }
}
