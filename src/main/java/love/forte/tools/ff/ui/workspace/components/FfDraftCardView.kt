/*
 * One draft in the add mode pane: its source, scan, chosen extensions and target.
 */
package love.forte.tools.ff.ui.workspace.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch
import love.forte.tools.ff.fs.FfTargetValidation
import love.forte.tools.ff.ui.components.FfOutlinedButton
import love.forte.tools.ff.ui.components.FfTextButton
import love.forte.tools.ff.ui.screens.SortByFirstComparator
import love.forte.tools.ff.ui.workspace.FfDraftTask
import love.forte.tools.ff.ui.workspace.FfScanState
import love.forte.tools.ff.ui.workspace.FfWorkspaceState

/**
 * The card renders from the draft value alone; every edit goes back through state, which replaces
 * the draft by id, and the new value recomposes this card.
 */
@Composable
fun FfDraftCard(draft: FfDraftTask, state: FfWorkspaceState) {
    OutlinedCard(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(draft.sourceDir.toString(), Modifier.weight(1f), style = MaterialTheme.typography.titleSmall)
                // Removal is by id, so a scan or picker that later tries to update this draft
                // finds nothing and changes nothing.
                FfTextButton("移除", onClick = { state.removeDraft(draft.id) })
            }
            // Extension chips appear only after a completed scan; Idle, Scanning and Failed each
            // show a status line instead.
            when (val scan = draft.scanState) {
                FfScanState.Idle -> Text("未扫描")
                FfScanState.Scanning -> Text("扫描中…")
                is FfScanState.Failed -> Text("扫描失败：${scan.message}", color = MaterialTheme.colorScheme.error)
                is FfScanState.Done -> FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Each chip shows an extension with its file count, such as "jpg (12)", and
                    // toggles that extension; the order comes from SortByFirstComparator applied
                    // to the (extension, count) pairs.
                    scan.counts.toList().sortedWith(SortByFirstComparator()).forEach { (ext, count) ->
                        FilterChip(
                            selected = ext in draft.selectedExtensions,
                            onClick = { state.toggleExtension(draft.id, ext) },
                            label = { Text("$ext ($count)") },
                        )
                    }
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedTextField(
                    value = draft.targetInput,
                    onValueChange = { state.setTargetInput(draft.id, it) },
                    modifier = Modifier.weight(1f),
                    label = FfDraftCardContent.targetLabel,
                    singleLine = true,
                )
                FfOutlinedButton("选择…", onClick = {
                    state.scope.launch { pickDraftTarget { transform -> state.updateDraft(draft.id, transform) } }
                })
            }
            // A null validation, which comes from blank input, shows nothing; OkNew and OkManaged
            // are also the only results isReady accepts.
            when (val v = draft.targetValidation) {
                is FfTargetValidation.Invalid -> Text(v.reason, color = MaterialTheme.colorScheme.error)
                FfTargetValidation.OkNew -> Text("将创建新目标目录")
                FfTargetValidation.OkManaged -> Text("目标为受管目录，将追加源")
                null -> Unit
            }
        }
    }
}
