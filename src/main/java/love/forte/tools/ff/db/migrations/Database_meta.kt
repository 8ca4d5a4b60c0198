/*
 * Holds one immutable key and value_ string pair, compared by value.
 */
package love.forte.tools.ff.db.migrations

data class Database_meta(
    val key: String,
    val value_: String,
)
