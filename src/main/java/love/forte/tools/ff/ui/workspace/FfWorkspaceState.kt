/*
 * The workspace's state: the drafts being prepared, the managed targets, and the runs that link
 * drafts into targets or update managed targets.
 */
package love.forte.tools.ff.ui.workspace

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import java.nio.file.Path
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import love.forte.tools.ff.fs.FfMarkerSource
import love.forte.tools.ff.fs.FfMigrationReport
import love.forte.tools.ff.fs.FfMigrationService
import love.forte.tools.ff.fs.FfMigrationTask
import love.forte.tools.ff.fs.FfTargetValidation
import love.forte.tools.ff.fs.FfTargetValidator
import love.forte.tools.ff.fs.FfUpdateService
import love.forte.tools.ff.storage.FfRegistryStoreAdapter

/**
 * The UI reads the snapshot fields and launches the suspend methods; both run methods share the
 * running flag and progress fields and reset them each time they start.
 */
class FfWorkspaceState(
    val scope: CoroutineScope,
    val registryStoreAdapter: FfRegistryStoreAdapter,
    private val migrationService: FfMigrationService,
    private val updateService: FfUpdateService,
    private val snackbarHostState: SnackbarHostState,
    private val concurrencyLimit: () -> Int,
) {
    /**
     * A snapshot list, so changes recompose its readers; other code reads it through drafts as a
     * read-only List.
     */
    internal val _drafts = mutableStateListOf<FfDraftTask>()
    val drafts: List<FfDraftTask> get() = _drafts

    /**
     * reloadTargets replaces this list wholesale, and the private setters keep every write inside
     * this class.
     */
    var managedTargets by mutableStateOf<List<FfManagedTargetEntry>>(emptyList())
        private set

    var running by mutableStateOf(false)
        private set

    /** Files processed and in all, summed over the targets of the current run. */
    var progress by mutableStateOf(0 to 0)
        private set

    /**
     * Holds the latest processed/total pair for each target in the current run; it is a concurrent
     * map so progress callbacks can write to it while the sums are read.
     */
    private val progressByTarget = ConcurrentHashMap<Path, Pair<Int, Int>>()

    fun showMessage(text: String) {
        // Launched rather than awaited, because showSnackbar suspends until the snackbar is
        // dismissed or times out.
        scope.launch { snackbarHostState.showSnackbar(text) }
    }

    fun updateDraft(id: Long, transform: (FfDraftTask) -> FfDraftTask) {
        // An id that is no longer present, for example a draft removed while a picker was open, is
        // ignored.
        val index = _drafts.indexOfFirst { it.id == id }
        if (index >= 0) _drafts[index] = transform(_drafts[index])
    }

    fun removeDraft(id: Long) {
        _drafts.removeAll { it.id == id }
    }

    /** Adds drafts for the directories that have none yet. */
    suspend fun addSourceDirs(paths: List<Path>) {
        // Each incoming path is compared in its absolute normalized form against the stored
        // sourceDir values, and only unmatched paths go on to AddSourceDirsJob with this state.
        val existing = _drafts.map { it.sourceDir }.toSet()
        AddSourceDirsJob(paths.filter { it.toAbsolutePath().normalize() !in existing }, this).invoke()
    }

    fun toggleExtension(id: Long, extension: String) {
        updateDraft(id) {
            // Toggles membership: with {jpg, png} selected, png gives {jpg} and mp4 gives {jpg,
            // png, mp4}.
            val selected = if (extension in it.selectedExtensions) it.selectedExtensions - extension else it.selectedExtensions + extension
            it.copy(selectedExtensions = selected)
        }
    }

    /** Stores the typed target, resolving and validating it. */
    fun setTargetInput(id: Long, text: String) {
        // Blank text and text that Path.of rejects both resolve to null; the parse failure is
        // caught, not thrown.
        val resolved = text.trim().takeIf { it.isNotEmpty() }?.let { runCatching { Path.of(it) }.getOrNull() }
        // For example "   " gives no validation at all, text that fails to parse gives Invalid,
        // and any parsed path goes to FfTargetValidator.
        val validation = when {
            text.isBlank() -> null
            resolved == null -> FfTargetValidation.Invalid("路径无效")
            else -> FfTargetValidator.validate(resolved)
        }
        // The raw text is kept as typed so the field shows exactly what was entered, while the
        // target is stored normalized, so "out/../dst" is kept as "dst".
        updateDraft(id) { it.copy(targetInput = text, resolvedTarget = resolved?.normalize(), targetValidation = validation) }
    }

    /** Reloads the managed targets from the registry, dropping those that are no longer managed. */
    suspend fun reloadTargets() {
        // Loading, filtering and any save run on the IO dispatcher; managedTargets is assigned
        // after withContext returns, back on the caller's context.
        val entries = withContext(Dispatchers.IO) {
            val loaded = registryStoreAdapter.loadTargets()
            // When fewer entries survive than paths were loaded, the surviving paths are handed to
            // ReloadTargetsSave.
            ReloadTargetsLoad(loaded).invoke().also { entries ->
                if (entries.size != loaded.size) ReloadTargetsSave(this@FfWorkspaceState, entries.map { it.path }).invoke()
            }
        }
        managedTargets = entries
    }

    /** Links every ready draft, registers the targets and removes the drafts that finished. */
    suspend fun runReadyDrafts() {
        // Only drafts for which isReady holds are run, and isReady also ensures resolvedTarget is
        // non-null for the !! below.
        val ready = _drafts.filter { it.isReady }
        if (ready.isEmpty()) {
            showMessage("没有可执行的草稿：请扫描完成、选择扩展名并填写有效目标目录。")
            return
        }
        val tasks = ready.map { draft ->
            FfMigrationTask(draft.resolvedTarget!!, listOf(FfMarkerSource(draft.sourceDir.toString(), draft.selectedExtensions.sorted())))
        }
        // concurrencyLimit is read when the run starts, so each run uses the current setting.
        val report = runWithProgress { migrationService.migrate(tasks, concurrencyLimit(), it) }
        // A task counts as finished only when it has no errorMessage, and those target dirs are
        // appended to the stored registry list.
        val finished = report.taskResults.filter { it.errorMessage == null }.map { it.targetDir }
        withContext(Dispatchers.IO) { registryStoreAdapter.saveTargets(registryStoreAdapter.loadTargets() + finished) }
        // A draft is removed only when its absolute normalized target equals a finished targetDir,
        // so drafts that failed stay for another try.
        val finishedIds = ready.filter { it.resolvedTarget!!.toAbsolutePath().normalize() in finished }.map { it.id }.toSet()
        _drafts.removeAll { it.id in finishedIds }
        // Reloading after the save makes the list show the new registry contents.
        reloadTargets()
        showMessage(summary(report))
    }

    /** Links the files that are new in a managed target's sources. */
    suspend fun updateTarget(target: Path) {
        // A one-target update that uses the same progress handling and summary as a full run.
        val report = runWithProgress { updateService.update(listOf(target), concurrencyLimit(), it) }
        reloadTargets()
        showMessage(summary(report))
    }

    private suspend fun runWithProgress(
        block: suspend ((Path, Int, Int) -> Unit) -> FfMigrationReport,
    ): FfMigrationReport {
        // running is set before the work starts and cleared in finally, so the UI enables its
        // buttons again even if the block throws; progress keeps its last values afterwards.
        running = true
        progressByTarget.clear()
        progress = 0 to 0
        try {
            // The callback stores each target's latest pair and sums them all again: A at 3/10 and
            // B at 5/20 give 8 / 30.
            return block { target, processed, total ->
                progressByTarget[target] = processed to total
                val values = progressByTarget.values
                progress = values.sumOf { it.first } to values.sumOf { it.second }
            }
        } finally {
            running = false
        }
    }

    companion object {
        /**
         * Shared by all instances, so draft ids are unique across workspaces, and the first id is
         * 1.
         */
        private val nextId = AtomicLong()

        fun createDraft(path: Path): FfDraftTask = FfDraftTask(id = nextId.incrementAndGet(), sourceDir = path)

        fun summary(report: FfMigrationReport): String {
            val results = report.taskResults
            // Each failing task becomes "target: message" in the error list at the end.
            val errors = results.mapNotNull { r -> r.errorMessage?.let { "${r.targetDir}: $it" } }
            return buildString {
                // Counts are summed over all tasks, so two results with created 3 and 2 report 新建
                // 5.
                append("完成 ${results.size} 个目标：新建 ${results.sumOf { it.created }}，")
                append("跳过 ${results.sumOf { it.skipped }}，失败 ${results.sumOf { it.failed }}。")
                if (errors.isNotEmpty()) append(" 错误：").append(errors.joinToString("；"))
            }
        }
    }
}
