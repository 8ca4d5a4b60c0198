/*
 * Holds the app's chosen theme and concurrency limit, each defaulting when omitted.
 */
package love.forte.tools.ff.storage

import love.forte.tools.ff.FfDefaults

data class FfAppSettings(
    val theme: FfAppTheme = FfAppTheme.CherryRed,
    val concurrencyLimit: Int = FfDefaults.defaultConcurrencyLimit(),
)
