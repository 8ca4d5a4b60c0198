/*
 * Builds the settings-update callback handed to the UI; each new settings value is forwarded, with
 * the captured scope, settings state and database manager, to ffAppUpdateSettings.
 */
package love.forte.tools.ff.ui

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import love.forte.tools.ff.db.FfDatabaseManager
import love.forte.tools.ff.storage.FfAppSettings

fun ffAppUpdateSettingsHandler(
    scope: CoroutineScope,
    settings: MutableState<FfAppSettings?>,
    databaseManager: FfDatabaseManager
): (FfAppSettings) -> Unit = { newSettings: FfAppSettings ->
    ffAppUpdateSettings(
        scope = scope,
        settings = settings,
        databaseManager = databaseManager,
        newSettings = newSettings
    )
}
