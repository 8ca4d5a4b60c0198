/*
 * Blocking access to the registry of managed targets: load the paths oldest first, and save a
 * list by deleting the rows not in it and inserting the new ones in one transaction.
 */
package love.forte.tools.ff.storage

import java.nio.file.Path
import love.forte.tools.ff.db.FfDatabase
import love.forte.tools.ff.db.FfDatabaseManager

class FfRegistryStoreAdapter(
    private val database: FfDatabase,
) {
    fun loadTargets(): List<Path> =
        database.ffDatabaseQueries.selectAllRegistry().executeAsList().map { Path.of(it.target_path) }

    fun saveTargets(targets: List<Path>) {
        val wanted = targets.map { it.toString() }.distinct()
        database.transaction {
            val queries = database.ffDatabaseQueries
            queries.selectAllRegistry().executeAsList()
                .filter { it.target_path !in wanted }
                .forEach { queries.deleteRegistryByPath(it.target_path) }
            // insertRegistry ignores a path that is already there, keeping its created_at.
            wanted.forEach { queries.insertRegistry(it, System.currentTimeMillis()) }
        }
    }

    companion object {
        fun fromManager(manager: FfDatabaseManager): FfRegistryStoreAdapter =
            FfRegistryStoreAdapter(manager.database)
    }
}
