/*
 * The user data directory and settings jobs through the app's own functions, and the database
 * rules they rest on: migration of an older file, fallback and clamping of stored settings.
 */
package love.forte.tools.ff.db

import androidx.compose.runtime.mutableStateOf
import app.cash.sqldelight.driver.jdbc.sqlite.JdbcSqliteDriver
import java.nio.file.Files
import java.nio.file.Path
import java.util.Properties
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import love.forte.tools.ff.FfDefaults
import love.forte.tools.ff.db.migrations.Operation_history
import love.forte.tools.ff.storage.FfAppSettings
import love.forte.tools.ff.storage.FfAppTheme
import love.forte.tools.ff.storage.FfBootstrapStore
import love.forte.tools.ff.ui.ffAppBootstrapLoad
import love.forte.tools.ff.ui.ffAppInitDatabase
import love.forte.tools.ff.ui.ffAppUpdateSettings
import love.forte.tools.ff.ui.ffAppUpdateUserDataDir
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

/**
 * Every test gets its own TemporaryFolder, so no database file or bootstrap file is shared between
 * tests.
 */
class FfDatabaseTest {
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * The ffApp* functions launch their work in this scope and return Jobs, which the tests join
     * before asserting.
     */
    private val scope = CoroutineScope(Dispatchers.Default)

    @Test
    fun userDataDirAndSettingsSurviveARestartAndFollowTheDirectory() = runBlocking {
        // The bootstrap file lives under the temp folder and has not been written yet, so no user
        // data directory is loaded at first.
        val store = FfBootstrapStore(tmp.root.toPath().resolve("home/bootstrap.txt"))
        assertNull(ffAppBootstrapLoad(store).userDataDir)
        val manager = FfDatabaseManager()
        // These plain state holders are what the ffApp* functions write their results into.
        val userDataDir = mutableStateOf<Path?>(null)
        val dbInitState = mutableStateOf<FfDatabaseInitState?>(null)
        val settings = mutableStateOf<FfAppSettings?>(null)
        val first = tmp.root.toPath().resolve("data1")
        // Joining waits until the directory is saved, the database is opened there and the
        // settings are loaded, so the next assertions see all of it.
        ffAppUpdateUserDataDir(scope, userDataDir, store, manager, dbInitState, settings, first).join()
        assertEquals(FfDatabaseInitState.Ready, dbInitState.value)
        assertTrue(Files.exists(first.resolve(FfDatabaseManager.DATABASE_FILE_NAME)))
        // The settings are written into the database in data1, through the manager that opened it.
        ffAppUpdateSettings(scope, settings, manager, FfAppSettings(FfAppTheme.ClassicBlack, 3)).join()

        // The next start opens the saved directory by itself and restores the settings.
        val restarted = FfDatabaseManager()
        val savedDir = mutableStateOf(ffAppBootstrapLoad(store).userDataDir)
        assertEquals(first, savedDir.value)
        // Unlike the update functions, ffAppInitDatabase returns the init state directly, so no
        // join is needed.
        assertEquals(FfDatabaseInitState.Ready, ffAppInitDatabase(restarted, savedDir))
        assertEquals(FfAppSettings(FfAppTheme.ClassicBlack, 3), restarted.settingsRepository.load())

        // Another directory re-opens the database there and reloads its settings.
        ffAppUpdateUserDataDir(scope, userDataDir, store, manager, dbInitState, settings, tmp.root.toPath().resolve("data2")).join()
        // The new database in data2 has no stored settings, so the reloaded settings equal the
        // defaults. The bootstrap file now points to data2.
        assertEquals(FfAppSettings(), settings.value)
        assertEquals(tmp.root.toPath().resolve("data2"), ffAppBootstrapLoad(store).userDataDir)
    }

    @Test
    fun olderSchemaIsMigrated() = runBlocking {
        val dir = tmp.newFolder().toPath()
        JdbcSqliteDriver("jdbc:sqlite:${dir.resolve(FfDatabaseManager.DATABASE_FILE_NAME)}", Properties()).use {
            it.execute(null, "PRAGMA user_version = 1", 0)
        }
        val manager = FfDatabaseManager()
        assertEquals(FfDatabaseInitState.Ready, manager.initialize(dir))
        manager.settingsRepository.save(FfAppSettings(FfAppTheme.ClassicBlack, 5))
        assertEquals(FfAppSettings(FfAppTheme.ClassicBlack, 5), manager.settingsRepository.load())
    }

    @Test
    fun storedSettingsFallBackToDefaultsAndAreClamped() = runBlocking {
        val manager = FfDatabaseManager()
        manager.initialize(tmp.newFolder().toPath())
        val queries = manager.database.ffDatabaseQueries
        // "Purple" is not a known theme and "many" is not a number. Load falls back to CherryRed
        // and to the default concurrency limit rather than failing.
        queries.upsertSetting("theme", "Purple")
        queries.upsertSetting("concurrency_limit", "many")
        assertEquals(FfAppSettings(FfAppTheme.CherryRed, FfDefaults.defaultConcurrencyLimit()), manager.settingsRepository.load())
        // An out-of-range stored limit is clamped: 500 loads as 64, and a saved 0 loads as 1.
        queries.upsertSetting("concurrency_limit", "500")
        assertEquals(64, manager.settingsRepository.load().concurrencyLimit)
        manager.settingsRepository.save(FfAppSettings(concurrencyLimit = 0))
        assertEquals(1, manager.settingsRepository.load().concurrencyLimit)
    }

    @Test
    fun operationHistoryIsRecordedFinishedListedAndCleanedUp() = runBlocking {
        val manager = FfDatabaseManager()
        manager.initialize(tmp.newFolder().toPath())
        val queries = manager.database.ffDatabaseQueries
        // Through a file database the new id is only read inside one transaction.
        val ids = listOf("/a" to 1L, "/b" to 2L, "/a" to 3L).map { (target, startedAt) ->
            manager.database.transactionWithResult {
                queries.insertHistory(target, "FLATTEN", startedAt)
                queries.lastInsertRowId().executeAsOne()
            }
        }
        // The row ids count up from 1 in insert order.
        assertEquals(listOf(1L, 2L, 3L), ids)
        // The last argument picks row 1. The other values show up, in the same order, in the
        // expected row further down.
        queries.updateHistoryStatus("DONE", 4, 10, 10, 8, 1, 1, null, 1)
        // Row 1 is now DONE, so only rows 3 and 2 are still running, listed newest first.
        assertEquals(listOf(3L, 2L), queries.selectRunningHistory().executeAsList().map { it.id })
        val byTarget = queries.selectHistoryByTarget("/a", 10).executeAsList()
        assertEquals(listOf(3L, 1L), byTarget.map { it.id })
        assertEquals(Operation_history(1, "/a", "FLATTEN", 1, 4, "DONE", 10, 10, 8, 1, 1, null), byTarget[1])
        // The limit of 2 returns just the two newest rows.
        assertEquals(listOf(3L, 2L), queries.selectRecentHistory(2).executeAsList().map { it.id })
        // After cleanup with 1, only the newest row, 3, is left.
        queries.cleanupOldHistory(1)
        assertEquals(listOf(3L), queries.selectRecentHistory(10).executeAsList().map { it.id })
    }
}
