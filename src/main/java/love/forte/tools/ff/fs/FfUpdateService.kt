/*
 * Runs the sources recorded in managed targets' markers again, so files new in a source get linked.
 */
package love.forte.tools.ff.fs

import java.nio.file.Path

public class FfUpdateService(
    private val migrationService: FfMigrationService,
) {
    public suspend fun update(
        targets: List<Path>,
        concurrencyLimit: Int,
        onProgress: (target: Path, processed: Int, total: Int) -> Unit = { _, _, _ -> },
    ): FfMigrationReport {
        val tasks = targets.mapNotNull { target ->
            FfMarkerFile.read(target)?.let { FfMigrationTask(target, it.sources) }
        }
        return migrationService.migrate(tasks, concurrencyLimit, onProgress)
    }
}
