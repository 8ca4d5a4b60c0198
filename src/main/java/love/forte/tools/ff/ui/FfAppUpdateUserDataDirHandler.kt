/*
 * Builds the callback the UI calls when a new user data directory is chosen. Each chosen path is
 * passed to ffAppUpdateUserDataDir together with the captured scope, bootstrap store, database
 * manager and the state holders for the directory, database init state and settings.
 */
package love.forte.tools.ff.ui

import androidx.compose.runtime.MutableState
import java.nio.file.Path
import kotlinx.coroutines.CoroutineScope
import love.forte.tools.ff.db.FfDatabaseInitState
import love.forte.tools.ff.db.FfDatabaseManager
import love.forte.tools.ff.storage.FfAppSettings
import love.forte.tools.ff.storage.FfBootstrapStore

fun ffAppUpdateUserDataDirHandler(
    scope: CoroutineScope,
    userDataDir: MutableState<Path?>,
    bootstrapStore: FfBootstrapStore,
    databaseManager: FfDatabaseManager,
    dbInitState: MutableState<FfDatabaseInitState?>,
    settings: MutableState<FfAppSettings?>
): (Path) -> Unit = { dir: Path ->
    ffAppUpdateUserDataDir(
        scope = scope,
        userDataDir = userDataDir,
        bootstrapStore = bootstrapStore,
        databaseManager = databaseManager,
        dbInitState = dbInitState,
        settings = settings,
        dir = dir
    )
}
