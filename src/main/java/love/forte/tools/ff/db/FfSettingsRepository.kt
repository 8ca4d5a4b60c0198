/*
 * Stores app settings as text key/value rows. load and save switch to the IO dispatcher and go
 * through two private properties. The getters parse the stored text and fall back to defaults, and
 * each setter upserts one row.
 */
package love.forte.tools.ff.db

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import love.forte.tools.ff.FfConstants
import love.forte.tools.ff.FfDefaults
import love.forte.tools.ff.storage.FfAppSettings
import love.forte.tools.ff.storage.FfAppTheme

/**
 * 应用设置表的读写。
 */
class FfSettingsRepository(
    private val database: FfDatabase,
) {

    /**
     * 读取当前配置。
     *
     * @return 当前配置。
     */
    suspend fun load(): FfAppSettings {
        // Reads both rows outside a transaction. Each getter turns a missing or unparsable value
        // into a default instead of failing.
        return withContext(Dispatchers.IO) {
            FfAppSettings(
                theme = theme,
                concurrencyLimit = concurrencyLimit,
            )
        }
    }

    /**
     * 保存当前配置。
     *
     * @param settings 待保存配置。
     */
    suspend fun save(settings: FfAppSettings) {
        withContext(Dispatchers.IO) {
            // Both upserts commit or roll back together, so the theme and the limit are never
            // saved separately.
            database.transaction {
                theme = settings.theme
                concurrencyLimit = settings.concurrencyLimit
            }
        }
    }

    private var theme: FfAppTheme
        get() = database.ffDatabaseQueries
            .selectSettingByKey("theme")
            .executeAsOneOrNull()
            ?.let { raw -> runCatching { FfAppTheme.valueOf(raw) }.getOrNull() }
            ?: FfAppTheme.CherryRed

        set(value) {
            database.ffDatabaseQueries.upsertSetting("theme", value.name)
        }

    private var concurrencyLimit: Int
        get() = database.ffDatabaseQueries
            .selectSettingByKey("concurrency_limit")
            .executeAsOneOrNull()
            ?.toIntOrNull()
            ?.coerceIn(1, FfConstants.MAX_LINK_CONCURRENCY)
            ?: FfDefaults.defaultConcurrencyLimit()

        set(value) {
            // Clamping on write as well as on read keeps every stored limit within 1..64.
            val limit = value.coerceIn(1, FfConstants.MAX_LINK_CONCURRENCY)
            database.ffDatabaseQueries.upsertSetting("concurrency_limit", limit.toString())
        }
}
