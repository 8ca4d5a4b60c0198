/*
 * Pairs epoch-millisecond start and finish times with a list of per-task results.
 */
package love.forte.tools.ff.fs

public data class FfMigrationReport(
    val startedAtEpochMillis: Long,
    val finishedAtEpochMillis: Long,
    val taskResults: List<FfMigrationTaskResult>,
)
