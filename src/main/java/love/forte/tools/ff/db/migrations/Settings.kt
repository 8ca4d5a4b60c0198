/*
 * Holds one immutable key and value_ string pair, shaped like Database_meta.
 */
package love.forte.tools.ff.db.migrations

data class Settings(
    val key: String,
    val value_: String,
)
