/*
 * Defines the database object over a SqlDriver and its schema at version 2. create builds every
 * table and index directly. migrate walks up from an old version and runs each AfterVersion
 * callback once the schema has reached the version just past it. The only upgrade step, from
 * version 1 or below to above 1, issues the same statements as create. Extensions on
 * KClass<FfDatabase> return the schema object and build a database instance from a driver.
 */
package love.forte.tools.ff.db.composeApp

import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.AfterVersion
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import love.forte.tools.ff.db.FfDatabase
import love.forte.tools.ff.db.FfDatabaseQueries
import kotlin.reflect.KClass

internal val KClass<FfDatabase>.schema: SqlSchema<QueryResult.Value<Unit>>
    get() = FfDatabaseImpl.Schema

internal fun KClass<FfDatabase>.newInstance(driver: SqlDriver): FfDatabase = FfDatabaseImpl(driver)

internal class FfDatabaseImpl(
    driver: SqlDriver,
) : TransacterImpl(driver), FfDatabase {
    /**
     * Uses the same driver that is handed to the inherited transaction support.
     */
    override val ffDatabaseQueries: FfDatabaseQueries = FfDatabaseQueries(driver)

    public object Schema : SqlSchema<QueryResult.Value<Unit>> {
        // Any stored version below this number leads to migrate being run from that version up to
        // this one.
        override val version: Long
            get() = 2

        // A fresh database is built straight at the current version, with no migration steps.
        override fun create(driver: SqlDriver): QueryResult.Value<Unit> = createTables(driver)

        private fun createTables(driver: SqlDriver): QueryResult.Value<Unit> {
            driver.execute(null, """CREATE TABLE database_meta (
        |    key TEXT NOT NULL PRIMARY KEY,
        |    value TEXT NOT NULL
        |)""".trimMargin(), 0)
            driver.execute(null, """CREATE TABLE settings (
        |    key TEXT NOT NULL PRIMARY KEY,
        |    value TEXT NOT NULL
        |)""".trimMargin(), 0)
            // target_path is UNIQUE, so a path has at most one registry row, and inserting the
            // same path twice breaks the constraint.
            driver.execute(null, """CREATE TABLE registry (
        |    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
        |    target_path TEXT NOT NULL UNIQUE,
        |    created_at INTEGER NOT NULL
        |)""".trimMargin(), 0)
            driver.execute(null, "CREATE INDEX idx_registry_created_at ON registry(created_at)", 0)
            // One row per operation run. status is 'RUNNING' unless it is given. finished_at and
            // the file counters are nullable, so a row can exist before the run ends.
            driver.execute(null, """CREATE TABLE operation_history (
        |    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
        |    target_path TEXT NOT NULL,
        |    operation_type TEXT NOT NULL,
        |    started_at INTEGER NOT NULL,
        |    finished_at INTEGER,
        |    status TEXT NOT NULL DEFAULT 'RUNNING',
        |    files_total INTEGER,
        |    files_processed INTEGER,
        |    files_created INTEGER,
        |    files_skipped INTEGER,
        |    files_failed INTEGER,
        |    error_message TEXT
        |)""".trimMargin(), 0)
            driver.execute(null, "CREATE INDEX idx_operation_history_target ON operation_history(target_path)", 0)
            // The descending index on start time serves newest-first ordering.
            driver.execute(null, "CREATE INDEX idx_operation_history_started ON operation_history(started_at DESC)", 0)
            driver.execute(null, "CREATE INDEX idx_operation_history_status ON operation_history(status)", 0)
            return QueryResult.Unit
        }

        private fun migrateInternal(
            driver: SqlDriver,
            oldVersion: Long,
            newVersion: Long,
        ): QueryResult.Value<Unit> {
            // This step runs for any range that crosses from version 1 or below to above 1, for
            // example 1→2 or 0→2, but not 2→2.
            if (oldVersion <= 1 && newVersion > 1) {
                driver.execute(null, """CREATE TABLE database_meta (
        |    key TEXT NOT NULL PRIMARY KEY,
        |    value TEXT NOT NULL
        |)""".trimMargin(), 0)
                driver.execute(null, """CREATE TABLE settings (
        |    key TEXT NOT NULL PRIMARY KEY,
        |    value TEXT NOT NULL
        |)""".trimMargin(), 0)
                driver.execute(null, """CREATE TABLE registry (
        |    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
        |    target_path TEXT NOT NULL UNIQUE,
        |    created_at INTEGER NOT NULL
        |)""".trimMargin(), 0)
                driver.execute(null, "CREATE INDEX idx_registry_created_at ON registry(created_at)", 0)
                driver.execute(null, """CREATE TABLE operation_history (
        |    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
        |    target_path TEXT NOT NULL,
        |    operation_type TEXT NOT NULL,
        |    started_at INTEGER NOT NULL,
        |    finished_at INTEGER,
        |    status TEXT NOT NULL DEFAULT 'RUNNING',
        |    files_total INTEGER,
        |    files_processed INTEGER,
        |    files_created INTEGER,
        |    files_skipped INTEGER,
        |    files_failed INTEGER,
        |    error_message TEXT
        |)""".trimMargin(), 0)
                driver.execute(null, "CREATE INDEX idx_operation_history_target ON operation_history(target_path)", 0)
                driver.execute(null, "CREATE INDEX idx_operation_history_started ON operation_history(started_at DESC)", 0)
                driver.execute(null, "CREATE INDEX idx_operation_history_status ON operation_history(status)", 0)
            }
            return QueryResult.Unit
        }

        override fun migrate(
            driver: SqlDriver,
            oldVersion: Long,
            newVersion: Long,
            vararg callbacks: AfterVersion,
        ): QueryResult.Value<Unit> {
            // Holds the version the schema has reached, so each step starts where the previous one
            // ended.
            var lastVersion = oldVersion
            callbacks.filter {
                // Keeps callbacks whose afterVersion lies in [oldVersion, newVersion), then runs
                // them in ascending order.
                oldVersion <= it.afterVersion && it.afterVersion < newVersion
            }.sortedWith(Comparator { a, b ->
                a.afterVersion.compareTo(b.afterVersion)
            }).forEach { callback ->
                migrateInternal(driver, lastVersion, callback.afterVersion + 1)
                // The callback runs only after the schema is at afterVersion + 1. Example: old 1,
                // new 2, callback after 1. migrateInternal(1, 2) creates the tables, then the
                // callback runs, lastVersion becomes 2, and the final step is skipped.
                callback.block(driver)
                lastVersion = callback.afterVersion + 1
            }
            // Covers the range past the last callback, or the whole range when no callback
            // matched. With no callbacks, 1→2 runs migrateInternal(1, 2) here.
            if (lastVersion < newVersion) {
                migrateInternal(driver, lastVersion, newVersion)
            }
            return QueryResult.Unit
        }
    }
}
