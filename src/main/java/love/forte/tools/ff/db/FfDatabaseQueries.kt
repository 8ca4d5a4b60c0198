/*
 * Reads and writes an SQLite-backed store of metadata, settings, registered target paths and an
 * operation history through a single SqlDriver. Every read returns a Query that turns cursor rows
 * into values, either through a caller-supplied mapper or into the row types Settings, Registry
 * and Operation_history. Every write runs one statement and then calls notifyQueries with the
 * table it touched. Listeners are registered per table name, so a live query over that table is
 * told to re-run. A history row starts as 'RUNNING' through insertHistory, stays visible to
 * selectRunningHistory, and leaves that set once updateHistoryStatus writes another status.
 */
package love.forte.tools.ff.db

import app.cash.sqldelight.ExecutableQuery
import app.cash.sqldelight.Query
import app.cash.sqldelight.TransacterImpl
import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlCursor
import app.cash.sqldelight.db.SqlDriver

import love.forte.tools.ff.db.migrations.Operation_history
import love.forte.tools.ff.db.migrations.Registry
import love.forte.tools.ff.db.migrations.Settings

/**
 * Holds no state of its own beyond the driver passed to TransacterImpl, so several instances over
 * one driver share its listeners and connection.
 */
public class FfDatabaseQueries(
  driver: SqlDriver,
) : TransacterImpl(driver) {
  /**
   * Runs a fixed SELECT 1 with no table listener, so it never re-runs on change; a successful
   * execution yields 1, and a failing driver surfaces as an exception from the execute call.
   */
  public fun testConnection(): ExecutableQuery<Long> = Query(-2033492310, driver, "FfDatabase.sq", "testConnection", "SELECT 1") { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * Delegates to SelectMetaByKeyQuery; the !! throws if the stored value column is NULL, and a
   * missing key simply yields no row rather than an error.
   */
  public fun selectMetaByKey(key: String): Query<String> = SelectMetaByKeyQuery(key) { cursor ->
    cursor.getString(0)!!
  }

  public fun selectSettingByKey(key: String): Query<String> = SelectSettingByKeyQuery(key) { cursor ->
    cursor.getString(0)!!
  }

  /**
   * Reads columns 0 and 1 by position, so the mapper order (key, value_) must match the SELECT
   * list; it is registered on "settings" so upsertSetting and deleteSetting wake its listeners.
   */
  public fun <T : Any> selectAllSettings(mapper: (key: String, value_: String) -> T): Query<T> =
      Query(-1776207250, arrayOf("settings"), driver, "FfDatabase.sq", "selectAllSettings", "SELECT key, value FROM settings") { cursor ->
    mapper(
      cursor.getString(0)!!,
      cursor.getString(1)!!
    )
  }

  /**
   * Convenience overload that feeds each row straight into a Settings instance.
   */
  public fun selectAllSettings(): Query<Settings> = selectAllSettings { key, value_ ->
    Settings(
      key,
      value_
    )
  }

  /**
   * Rows come back oldest first by created_at; rows with equal created_at have no defined relative
   * order.
   */
  public fun <T : Any> selectAllRegistry(mapper: (
    id: Long,
    target_path: String,
    created_at: Long,
  ) -> T): Query<T> = Query(393916040, arrayOf("registry"), driver, "FfDatabase.sq", "selectAllRegistry", "SELECT registry.id, registry.target_path, registry.created_at FROM registry ORDER BY created_at ASC") { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getLong(2)!!
    )
  }

  /**
   * Convenience overload that wraps each row in a Registry instance.
   */
  public fun selectAllRegistry(): Query<Registry> = selectAllRegistry { id, target_path, created_at ->
    Registry(
      id,
      target_path,
      created_at
    )
  }

  /**
   * EXISTS yields 0 or 1, so getBoolean always gets a non-null value here and the query always
   * returns exactly one row.
   */
  public fun registryExistsByPath(target_path: String): Query<Boolean> = RegistryExistsByPathQuery(target_path) { cursor ->
    cursor.getBoolean(0)!!
  }

  /**
   * Columns 4 and 6 through 11 are read without !! because a row inserted by insertHistory leaves
   * them NULL until updateHistoryStatus fills them in.
   */
  public fun <T : Any> selectRecentHistory(value: Long, mapper: (
    id: Long,
    target_path: String,
    operation_type: String,
    started_at: Long,
    finished_at: Long?,
    status: String,
    files_total: Long?,
    files_processed: Long?,
    files_created: Long?,
    files_skipped: Long?,
    files_failed: Long?,
    error_message: String?,
  ) -> T): Query<T> = SelectRecentHistoryQuery(value) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4),
      cursor.getString(5)!!,
      cursor.getLong(6),
      cursor.getLong(7),
      cursor.getLong(8),
      cursor.getLong(9),
      cursor.getLong(10),
      cursor.getString(11)
    )
  }

  /**
   * With value_ = 20, this returns at most the 20 rows with the latest started_at, newest first,
   * as Operation_history values.
   */
  public fun selectRecentHistory(value_: Long): Query<Operation_history> =
      selectRecentHistory(value_) { id, target_path, operation_type, started_at, finished_at, status, files_total, files_processed, files_created, files_skipped, files_failed, error_message ->
    Operation_history(
      id,
      target_path,
      operation_type,
      started_at,
      finished_at,
      status,
      files_total,
      files_processed,
      files_created,
      files_skipped,
      files_failed,
      error_message
    )
  }

  /**
   * Like selectRecentHistory but filtered to one target_path; the filter is bound first and the
   * limit second, matching the two placeholders in SelectHistoryByTargetQuery.
   */
  public fun <T : Any> selectHistoryByTarget(
    target_path: String,
    value: Long,
    mapper: (
      id: Long,
      target_path: String,
      operation_type: String,
      started_at: Long,
      finished_at: Long?,
      status: String,
      files_total: Long?,
      files_processed: Long?,
      files_created: Long?,
      files_skipped: Long?,
      files_failed: Long?,
      error_message: String?,
    ) -> T,
  ): Query<T> = SelectHistoryByTargetQuery(target_path, value) { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4),
      cursor.getString(5)!!,
      cursor.getLong(6),
      cursor.getLong(7),
      cursor.getLong(8),
      cursor.getLong(9),
      cursor.getLong(10),
      cursor.getString(11)
    )
  }

  /**
   * The lambda parameter is named target_path_ only to avoid clashing with the function's own
   * target_path argument; it carries the row's column value.
   */
  public fun selectHistoryByTarget(target_path: String, value_: Long): Query<Operation_history> =
      selectHistoryByTarget(target_path, value_) { id, target_path_, operation_type, started_at, finished_at, status, files_total, files_processed, files_created, files_skipped, files_failed, error_message ->
    Operation_history(
      id,
      target_path_,
      operation_type,
      started_at,
      finished_at,
      status,
      files_total,
      files_processed,
      files_created,
      files_skipped,
      files_failed,
      error_message
    )
  }

  /**
   * The 'RUNNING' literal here must match the status that insertHistory writes, or newly started
   * operations would not appear in this list.
   */
  public fun <T : Any> selectRunningHistory(mapper: (
    id: Long,
    target_path: String,
    operation_type: String,
    started_at: Long,
    finished_at: Long?,
    status: String,
    files_total: Long?,
    files_processed: Long?,
    files_created: Long?,
    files_skipped: Long?,
    files_failed: Long?,
    error_message: String?,
  ) -> T): Query<T> =
      Query(574065675, arrayOf("operation_history"), driver, "FfDatabase.sq", "selectRunningHistory", "SELECT operation_history.id, operation_history.target_path, operation_history.operation_type, operation_history.started_at, operation_history.finished_at, operation_history.status, operation_history.files_total, operation_history.files_processed, operation_history.files_created, operation_history.files_skipped, operation_history.files_failed, operation_history.error_message FROM operation_history WHERE status = 'RUNNING' ORDER BY started_at DESC") { cursor ->
    mapper(
      cursor.getLong(0)!!,
      cursor.getString(1)!!,
      cursor.getString(2)!!,
      cursor.getLong(3)!!,
      cursor.getLong(4),
      cursor.getString(5)!!,
      cursor.getLong(6),
      cursor.getLong(7),
      cursor.getLong(8),
      cursor.getLong(9),
      cursor.getLong(10),
      cursor.getString(11)
    )
  }

  /**
   * Convenience overload returning running operations, newest start first, as Operation_history
   * values.
   */
  public fun selectRunningHistory(): Query<Operation_history> = selectRunningHistory { id, target_path, operation_type, started_at, finished_at, status, files_total, files_processed, files_created, files_skipped, files_failed, error_message ->
    Operation_history(
      id,
      target_path,
      operation_type,
      started_at,
      finished_at,
      status,
      files_total,
      files_processed,
      files_created,
      files_skipped,
      files_failed,
      error_message
    )
  }

  /**
   * last_insert_rowid() is per connection and reports the most recent successful insert on it, so
   * to get the id of a row from insertHistory it must run right after that insert on the same
   * connection, for example inside one transaction; an INSERT OR IGNORE that skipped its row
   * leaves the earlier value in place.
   */
  public fun lastInsertRowId(): ExecutableQuery<Long> = Query(-1901891956, driver, "FfDatabase.sq", "lastInsertRowId", "SELECT last_insert_rowid()") { cursor ->
    cursor.getLong(0)!!
  }

  /**
   * INSERT OR REPLACE deletes any row that conflicts on a uniqueness constraint and inserts the
   * new one, so calling it twice with the same key leaves the second value.
   */
  public fun upsertMeta(key: String, value_: String): QueryResult<Long> {
    val result = driver.execute(286137966, """INSERT OR REPLACE INTO database_meta (key, value) VALUES (?, ?)""", 2) {
          bindString(0, key)
          bindString(1, value_)
        }
    // Notifying after the execute means listeners only re-query once the new row is written.
    notifyQueries(286137966) { emit ->
      emit("database_meta")
    }
    return result
  }

  /**
   * Same replace-on-conflict behaviour as upsertMeta, applied to the settings table that
   * selectSettingByKey and selectAllSettings read.
   */
  public fun upsertSetting(key: String, value_: String): QueryResult<Long> {
    val result = driver.execute(-143212217, """INSERT OR REPLACE INTO settings (key, value) VALUES (?, ?)""", 2) {
          bindString(0, key)
          bindString(1, value_)
        }
    notifyQueries(-143212217) { emit ->
      emit("settings")
    }
    return result
  }

  /**
   * Deleting a key that is not present changes no rows and still notifies "settings" listeners.
   */
  public fun deleteSetting(key: String): QueryResult<Long> {
    val result = driver.execute(-868773557, """DELETE FROM settings WHERE key = ?""", 1) {
          bindString(0, key)
        }
    notifyQueries(-868773557) { emit ->
      emit("settings")
    }
    return result
  }

  /**
   * OR IGNORE skips the insert on a constraint conflict instead of failing, so registering a path
   * twice leaves the first created_at unchanged.
   */
  public fun insertRegistry(target_path: String, created_at: Long): QueryResult<Long> {
    val result = driver.execute(89086896, """INSERT OR IGNORE INTO registry (target_path, created_at) VALUES (?, ?)""", 2) {
          bindString(0, target_path)
          bindLong(1, created_at)
        }
    notifyQueries(89086896) { emit ->
      emit("registry")
    }
    return result
  }

  /**
   * Listeners on "registry" are notified even when no row matched the path.
   */
  public fun deleteRegistryByPath(target_path: String): QueryResult<Long> {
    val result = driver.execute(-1728358306, """DELETE FROM registry WHERE target_path = ?""", 1) {
          bindString(0, target_path)
        }
    notifyQueries(-1728358306) { emit ->
      emit("registry")
    }
    return result
  }

  /**
   * Takes no parameters, so the execute call passes 0 and no binder; every registry row is removed
   * in one statement.
   */
  public fun deleteAllRegistry(): QueryResult<Long> {
    val result = driver.execute(-1060017543, """DELETE FROM registry""", 0)
    notifyQueries(-1060017543) { emit ->
      emit("registry")
    }
    return result
  }

  /**
   * The new row's id is not returned here; callers that need it for updateHistoryStatus read it
   * through lastInsertRowId.
   */
  public fun insertHistory(
    target_path: String,
    operation_type: String,
    started_at: Long,
  ): QueryResult<Long> {
    // status is written as the literal 'RUNNING' while finished_at, the counters and error_message
    // are left out, so they are NULL until updated.
    val result = driver.execute(2060451521, """
        |INSERT INTO operation_history (target_path, operation_type, started_at, status)
        |VALUES (?, ?, ?, 'RUNNING')
        """.trimMargin(), 3) {
          bindString(0, target_path)
          bindString(1, operation_type)
          bindLong(2, started_at)
        }
    notifyQueries(2060451521) { emit ->
      emit("operation_history")
    }
    return result
  }

  /**
   * The parameter order mirrors the SET clause, with id last because it binds the WHERE
   * placeholder.
   */
  public fun updateHistoryStatus(
    status: String,
    finished_at: Long?,
    files_total: Long?,
    files_processed: Long?,
    files_created: Long?,
    files_skipped: Long?,
    files_failed: Long?,
    error_message: String?,
    id: Long,
  ): QueryResult<Long> {
    // All eight columns are overwritten together, so passing null for a counter clears any value
    // stored earlier rather than keeping it.
    val result = driver.execute(750504451, """
        |UPDATE operation_history
        |SET status = ?,
        |    finished_at = ?,
        |    files_total = ?,
        |    files_processed = ?,
        |    files_created = ?,
        |    files_skipped = ?,
        |    files_failed = ?,
        |    error_message = ?
        |WHERE id = ?
        """.trimMargin(), 9) {
          // Indexes 0 to 8 follow the nine placeholders in order; shifting one would write a value
          // into the wrong column.
          bindString(0, status)
          bindLong(1, finished_at)
          bindLong(2, files_total)
          bindLong(3, files_processed)
          bindLong(4, files_created)
          bindLong(5, files_skipped)
          bindLong(6, files_failed)
          bindString(7, error_message)
          bindLong(8, id)
        }
    notifyQueries(750504451) { emit ->
      emit("operation_history")
    }
    return result
  }

  /**
   * Keeps the value newest rows by started_at and deletes the rest; with 100 rows and value = 30,
   * 70 rows go, while value = 0 makes the subquery empty so NOT IN is true for every row and all
   * are deleted.
   */
  public fun cleanupOldHistory(value: Long): QueryResult<Long> {
    // In SQLite a negative LIMIT means no limit, so a negative value keeps every row and deletes
    // nothing.
    val result = driver.execute(-2145898921, """
        |DELETE FROM operation_history
        |WHERE id NOT IN (
        |    SELECT id FROM operation_history ORDER BY started_at DESC LIMIT ?
        |)
        """.trimMargin(), 1) {
          bindLong(0, value)
        }
    notifyQueries(-2145898921) { emit ->
      emit("operation_history")
    }
    return result
  }

  /**
   * The mapper is handed to the Query base class; this class only supplies the SQL, the bound key
   * and the table to listen on.
   */
  private inner class SelectMetaByKeyQuery<out T : Any>(
    public val key: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    /**
     * Listening on "database_meta" ties this query to the table that upsertMeta notifies.
     */
    override fun addListener(listener: Query.Listener) {
      driver.addListener("database_meta", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("database_meta", listener = listener)
    }

    /**
     * The key is bound each time execute runs, so re-executing after a change re-reads the current
     * value for the same key.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1318467699, """SELECT value FROM database_meta WHERE key = ?""", mapper, 1) {
      bindString(0, key)
    }

    override fun toString(): String = "FfDatabase.sq:selectMetaByKey"
  }

  /**
   * Mirrors SelectMetaByKeyQuery but reads and listens on the settings table, so upsertSetting and
   * deleteSetting reach it.
   */
  private inner class SelectSettingByKeyQuery<out T : Any>(
    public val key: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("settings", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("settings", listener = listener)
    }

    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(-1355810354, """SELECT value FROM settings WHERE key = ?""", mapper, 1) {
      bindString(0, key)
    }

    override fun toString(): String = "FfDatabase.sq:selectSettingByKey"
  }

  /**
   * Listens on "registry", so insertRegistry, deleteRegistryByPath and deleteAllRegistry all cause
   * a re-check.
   */
  private inner class RegistryExistsByPathQuery<out T : Any>(
    public val target_path: String,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("registry", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("registry", listener = listener)
    }

    /**
     * The inner SELECT 1 only tests for a matching row; the outer EXISTS collapses the result to a
     * single 0 or 1.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(384487311, """SELECT EXISTS(SELECT 1 FROM registry WHERE target_path = ?)""", mapper, 1) {
      bindString(0, target_path)
    }

    override fun toString(): String = "FfDatabase.sq:registryExistsByPath"
  }

  /**
   * Holds the row limit as value; it is bound to the single LIMIT placeholder on every execute.
   */
  private inner class SelectRecentHistoryQuery<out T : Any>(
    public val value: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("operation_history", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("operation_history", listener = listener)
    }

    /**
     * A value of 0 returns no rows, and a negative value removes the limit in SQLite.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1138098371, """
        |SELECT operation_history.id, operation_history.target_path, operation_history.operation_type, operation_history.started_at, operation_history.finished_at, operation_history.status, operation_history.files_total, operation_history.files_processed, operation_history.files_created, operation_history.files_skipped, operation_history.files_failed, operation_history.error_message FROM operation_history ORDER BY started_at DESC LIMIT ?
        """.trimMargin(), mapper, 1) {
      bindLong(0, value)
    }

    override fun toString(): String = "FfDatabase.sq:selectRecentHistory"
  }

  /**
   * Carries two bound parameters, in the order target_path then value, matching WHERE then LIMIT
   * in the SQL.
   */
  private inner class SelectHistoryByTargetQuery<out T : Any>(
    public val target_path: String,
    public val value: Long,
    mapper: (SqlCursor) -> T,
  ) : Query<T>(mapper) {
    override fun addListener(listener: Query.Listener) {
      driver.addListener("operation_history", listener = listener)
    }

    override fun removeListener(listener: Query.Listener) {
      driver.removeListener("operation_history", listener = listener)
    }

    /**
     * Results are newest first within the chosen target_path and capped at value rows.
     */
    override fun <R> execute(mapper: (SqlCursor) -> QueryResult<R>): QueryResult<R> =
        driver.executeQuery(1190723078, """
        |SELECT operation_history.id, operation_history.target_path, operation_history.operation_type, operation_history.started_at, operation_history.finished_at, operation_history.status, operation_history.files_total, operation_history.files_processed, operation_history.files_created, operation_history.files_skipped, operation_history.files_failed, operation_history.error_message FROM operation_history WHERE target_path = ? ORDER BY started_at DESC LIMIT ?
        """.trimMargin(), mapper, 2) {
      bindString(0, target_path)
      bindLong(1, value)
    }

    override fun toString(): String = "FfDatabase.sq:selectHistoryByTarget"
  }
}
