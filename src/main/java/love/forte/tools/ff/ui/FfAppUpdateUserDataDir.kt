/*
 * Switches to a new user data directory: saves it in the bootstrap store, opens the database there
 * and reloads the settings from it.
 */
package love.forte.tools.ff.ui

import androidx.compose.runtime.MutableState
import java.nio.file.Path
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import love.forte.tools.ff.db.FfDatabaseInitState
import love.forte.tools.ff.db.FfDatabaseManager
import love.forte.tools.ff.storage.FfAppSettings
import love.forte.tools.ff.storage.FfBootstrapSettings
import love.forte.tools.ff.storage.FfBootstrapStore

fun ffAppUpdateUserDataDir(
    scope: CoroutineScope,
    userDataDir: MutableState<Path?>,
    bootstrapStore: FfBootstrapStore,
    databaseManager: FfDatabaseManager,
    dbInitState: MutableState<FfDatabaseInitState?>,
    settings: MutableState<FfAppSettings?>,
    dir: Path,
): Job = scope.launch {
    val normalized = dir.toAbsolutePath().normalize()
    bootstrapStore.save(FfBootstrapSettings(userDataDir = normalized))
    dbInitState.value = FfDatabaseInitState.Initializing
    val result = databaseManager.initialize(normalized)
    dbInitState.value = result
    ffAppUpdateUserDataDirWork(normalized, result, databaseManager, userDataDir, settings)
}
