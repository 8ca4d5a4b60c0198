/*
 * Opens the app's SQLite database in the user data directory, creating or migrating its schema,
 * and hands out the repositories over it.
 */
package love.forte.tools.ff.db

import app.cash.sqldelight.driver.jdbc.sqlite.JdbcSqliteDriver
import java.nio.file.Files
import java.nio.file.Path
import java.util.Properties
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FfDatabaseManager {
    private var driver: JdbcSqliteDriver? = null
    private var currentDatabase: FfDatabase? = null

    val database: FfDatabase
        get() = checkNotNull(currentDatabase) { "数据库尚未初始化" }

    val settingsRepository: FfSettingsRepository
        get() = FfSettingsRepository(database)

    suspend fun initialize(dir: Path): FfDatabaseInitState = withContext(Dispatchers.IO) {
        close()
        try {
            Files.createDirectories(dir)
            // Creates a new file, or migrates an older one, and keeps user_version itself.
            val newDriver = JdbcSqliteDriver("jdbc:sqlite:${dir.resolve(DATABASE_FILE_NAME)}", Properties(), FfDatabase.Schema)
            driver = newDriver
            val db = FfDatabase(newDriver)
            db.ffDatabaseQueries.testConnection().executeAsOne()
            currentDatabase = db
            FfDatabaseInitState.Ready
        } catch (e: Exception) {
            close()
            FfDatabaseInitState.Failed(e)
        }
    }

    private fun close() {
        currentDatabase = null
        driver?.close()
        driver = null
    }

    companion object {
        const val DATABASE_FILE_NAME: String = "file-flattener.db"
    }
}
