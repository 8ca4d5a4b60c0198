/*
 * Adds picked directories as new drafts. Paths are normalized and deduplicated, and managed
 * directories are filtered out on the IO dispatcher. Each surviving draft is marked as scanning
 * before a scan job is launched in the workspace scope.
 */
package love.forte.tools.ff.ui.workspace

import java.nio.file.Path

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 向默认工作区追加若干源目录，创建草稿并触发扫描。
 * 按绝对路径去重；若目录已是受管目录则忽略。
 */
internal class AddSourceDirsJob(
    private val picked: List<Path>,
    private val workspace: FfWorkspaceState
) {
    suspend operator fun invoke() {
        // Normalizing first makes /x/./y and /x/y become the same string, so that directory counts
        // once.
        val unique = picked
            .asSequence()
            .map { it.toAbsolutePath().normalize() }
            .distinctBy { it.toAbsolutePath().toString() }
            .toList()

        val allowed = ArrayList<Path>()
        var ignoredManaged = 0

        unique.forEach { dir ->
            val isManaged = withContext(Dispatchers.IO) {
                AddSourceDirsManagedCheck(dir = dir).invoke()
            }
            
            if (isManaged) {
                ignoredManaged++
    
            } else {
                allowed.add(dir)
            }
        }

        // When nothing is allowed, the message tells apart a selection that was all managed
        // directories from an empty one, and no drafts are created.
        if (allowed.isEmpty()) {
            workspace.showMessage(
                if (ignoredManaged > 0) "选择的目录均为受管目录，已忽略。" else "未选择有效源目录。"
            )
            return
        }

        val newDrafts = allowed.map(FfWorkspaceState.Companion::createDraft)
        workspace._drafts.addAll(newDrafts)

        newDrafts.forEach { draft ->
            workspace.updateDraft(draft.id) { it.copy(scanState = FfScanState.Scanning) }
            workspace.scope.launch(Dispatchers.IO) {
                AddSourceDirsScanJob(draft = draft, state = workspace).invoke()
            }
        }
    }

}
