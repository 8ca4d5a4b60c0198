/*
 * Initializes the database under the current user data directory, which must already be set, and
 * returns the resulting init state.
 */
package love.forte.tools.ff.ui

import androidx.compose.runtime.MutableState
import java.nio.file.Path
import love.forte.tools.ff.db.FfDatabaseInitState
import love.forte.tools.ff.db.FfDatabaseManager

suspend fun ffAppInitDatabase(
    databaseManager: FfDatabaseManager,
    userDataDir: MutableState<Path?>
): FfDatabaseInitState {
    return databaseManager.initialize(userDataDir.value!!)
}
