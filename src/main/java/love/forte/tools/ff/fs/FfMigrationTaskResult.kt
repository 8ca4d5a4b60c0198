/*
 * The outcome of linking one target: its file counts and the error that stopped it, if any.
 */
package love.forte.tools.ff.fs

import java.nio.file.Path

public data class FfMigrationTaskResult(
    val targetDir: Path,
    val total: Int,
    val processed: Int,
    val created: Int,
    val skipped: Int,
    val failed: Int,
    val errorMessage: String? = null,
)
