/*
 * Pairs an id and creation time with a target path, immutably.
 */
package love.forte.tools.ff.db.migrations

data class Registry(
    val id: Long,
    val target_path: String,
    val created_at: Long,
)
