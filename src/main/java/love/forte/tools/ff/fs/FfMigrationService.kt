/*
 * Runs flatten tasks, a bounded number at a time, and gathers their results into one report.
 */
package love.forte.tools.ff.fs

import java.nio.file.Path
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import love.forte.tools.ff.FfDefaults

/** One target and the sources to link into it. */
public data class FfMigrationTask(
    val targetDir: Path,
    val sources: List<FfMarkerSource>,
)

/**
 * Tasks run on the flatten service's shared instance, so its name locks also cover tasks that run
 * at the same time.
 */
public class FfMigrationService(
    private val flattenService: FfFlattenService,
) {
    public suspend fun migrate(
        tasks: List<FfMigrationTask>,
        concurrencyLimit: Int,
        onProgress: (target: Path, processed: Int, total: Int) -> Unit = { _, _, _ -> },
    ): FfMigrationReport {
        // Taken before grouping, so the report's span covers the whole run.
        val startedAt = System.currentTimeMillis()
        // Tasks that name one target become one task.
        val merged = tasks.groupBy { it.targetDir.toAbsolutePath().normalize() }
            .map { (target, group) -> FfMigrationTask(target, group.flatMap { it.sources }) }
        // Every task gets the same per-task link concurrency, worked out from the overall limit.
        val linkConcurrency = FfDefaults.defaultLinkConcurrencyPerTask(concurrencyLimit)
        // At most concurrencyLimit targets flatten at once; zero or a negative limit still allows
        // one.
        val semaphore = Semaphore(concurrencyLimit.coerceAtLeast(1))
        val results = coroutineScope {
            merged.map { task ->
                async {
                    semaphore.withPermit {
                        try {
                            flattenService.flatten(task.targetDir, task.sources, linkConcurrency) { processed, total ->
                                onProgress(task.targetDir, processed, total)
                            }
                        } catch (e: CancellationException) {
                            // Cancellation is rethrown so cancelling the caller stops every task
                            // instead of being recorded as a failed result.
                            throw e
                        } catch (e: Exception) {
                            // Any other error becomes a result with zero counts and the message,
                            // so one bad target does not cancel its siblings in coroutineScope.
                            FfMigrationTaskResult(task.targetDir, 0, 0, 0, 0, 0, e.message ?: e.toString())
                        }
                    }
                }
            }.awaitAll()
        }
        // awaitAll keeps list order, so results follow the grouped order of first appearance of
        // each target.
        return FfMigrationReport(startedAt, System.currentTimeMillis(), results)
    }
}
