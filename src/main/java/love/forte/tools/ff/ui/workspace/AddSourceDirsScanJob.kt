/*
 * Scans one draft's source directory for file extensions on the caller's dispatcher, then switches
 * to the main dispatcher to write either the counts or the failure into workspace state.
 */
package love.forte.tools.ff.ui.workspace

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import love.forte.tools.ff.fs.FfDirectoryScanner

/**
 * 扫描单个 draft 的源目录扩展名，并在主线程更新扫描状态。
 */
internal class AddSourceDirsScanJob(
    private val draft: FfDraftTask,
    private val state: FfWorkspaceState
) {
    suspend operator fun invoke() {
        val task = draft
        // Any exception from scanning is captured in the Result, so it never escapes the launched
        // coroutine.
        val t = runCatching { FfDirectoryScanner.scanExtensions(task.sourceDir) }

        if (t.isSuccess) {
            val s = t.getOrThrow()
            // The extension set is the key set of the count map.
            val all = s.keys.toSet()

            withContext(Dispatchers.Main) {
                AddSourceDirsUpdateStats(
                    state = state,
                    draft = task,
                    stats = s,
                    all = all
                ).invoke()
            }
        }

        // Only one branch runs, because a successful Result carries no exception.
        val e = t.exceptionOrNull()
        if (e != null) {
            withContext(Dispatchers.Main) {
                AddSourceDirsUpdateFailed(
                    state = state,
                    draft = task,
                    e = e
                ).invoke()
            }
        }
    }
}
