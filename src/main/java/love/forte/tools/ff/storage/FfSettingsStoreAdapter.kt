/*
 * Wraps the settings repository in blocking and suspending load and save calls. The blocking pair
 * runs the repository's suspend functions inside runBlocking, so the caller's thread waits until
 * they finish.
 */
package love.forte.tools.ff.storage

import kotlinx.coroutines.runBlocking
import love.forte.tools.ff.db.FfDatabaseManager
import love.forte.tools.ff.db.FfSettingsRepository

class FfSettingsStoreAdapter(
    private val repository: FfSettingsRepository,
) {
    /**
     * Prefer loadAsync when already inside a coroutine, because this call holds its thread.
     */
    fun load(): FfAppSettings = runBlocking { repository.load() }

    fun save(settings: FfAppSettings) {
        runBlocking { repository.save(settings) }
    }

    suspend fun loadAsync(): FfAppSettings = repository.load()

    suspend fun saveAsync(settings: FfAppSettings) {
        repository.save(settings)
    }

    companion object {
        fun fromManager(manager: FfDatabaseManager): FfSettingsStoreAdapter =
            FfSettingsStoreAdapter(manager.settingsRepository)
    }
}
