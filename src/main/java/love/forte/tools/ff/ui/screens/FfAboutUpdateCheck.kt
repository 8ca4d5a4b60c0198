/*
 * Suspends while the given update manager runs its checkForUpdates call.
 */
package love.forte.tools.ff.ui.screens

import love.forte.tools.ff.version.FfAppUpdateManager

internal suspend fun checkAppUpdates(updateManager: FfAppUpdateManager) {
    updateManager.checkForUpdates()
}
