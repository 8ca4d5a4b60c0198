/*
 * Stores the new normalized user data directory in state. For a Ready database, it then replaces
 * the settings state with values loaded from that database's settings repository; for any other
 * init state the previous settings stay.
 */
package love.forte.tools.ff.ui

import androidx.compose.runtime.MutableState
import java.nio.file.Path
import love.forte.tools.ff.db.FfDatabaseInitState
import love.forte.tools.ff.db.FfDatabaseManager
import love.forte.tools.ff.storage.FfAppSettings

suspend fun ffAppUpdateUserDataDirWork(
    normalized: Path,
    initResult: FfDatabaseInitState,
    databaseManager: FfDatabaseManager,
    userDataDir: MutableState<Path?>,
    settings: MutableState<FfAppSettings?>
) {
    userDataDir.value = normalized
    // Settings are only reloaded when the database in the new directory is usable.
    if (initResult is FfDatabaseInitState.Ready) {
        settings.value = databaseManager.settingsRepository.load()
    }
}
