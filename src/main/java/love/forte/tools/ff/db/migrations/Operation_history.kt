/*
 * Records one operation's target path, type, status, start time and nullable counts; equality
 * compares every field.
 */
package love.forte.tools.ff.db.migrations

data class Operation_history(
    val id: Long,
    val target_path: String,
    val operation_type: String,
    val started_at: Long,
    val finished_at: Long?,
    val status: String,
    val files_total: Long?,
    val files_processed: Long?,
    val files_created: Long?,
    val files_skipped: Long?,
    val files_failed: Long?,
    val error_message: String?,
)
