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
        // Any exception from scanning is captured in the Result, so it never escapes the launched
        // coroutine.
        val result = runCatching { FfDirectoryScanner.scanExtensions(draft.sourceDir) }

        if (result.isSuccess) {
            val stats = result.getOrThrow()
            // The extension set is the key set of the count map.
            val all = stats.keys.toSet()

            withContext(Dispatchers.Main) {
                AddSourceDirsUpdateStats(
                    state = state,
                    draft = draft,
                    stats = stats,
                    all = all
                ).invoke()
            }
        }

        // Only one branch runs, because a successful Result carries no exception.
        val error = result.exceptionOrNull()
        if (error != null) {
            withContext(Dispatchers.Main) {
                AddSourceDirsUpdateFailed(
                    state = state,
                    draft = draft,
                    error = error
                ).invoke()
            }
        }
    }
}
