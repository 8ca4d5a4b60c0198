/*
 * Applies new settings to the state at once and saves them to the database in the given scope.
 */
package love.forte.tools.ff.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import love.forte.tools.ff.db.FfDatabaseManager
import love.forte.tools.ff.storage.FfAppSettings

fun ffAppUpdateSettings(
    scope: CoroutineScope,
    settings: MutableState<FfAppSettings?>,
    databaseManager: FfDatabaseManager,
    newSettings: FfAppSettings,
): Job {
    settings.value = newSettings
    return scope.launch { databaseManager.settingsRepository.save(newSettings) }
}
