/*
 * Loads the saved bootstrap settings by delegating to the given store's suspending load.
 */
package love.forte.tools.ff.ui

import love.forte.tools.ff.storage.FfBootstrapSettings
import love.forte.tools.ff.storage.FfBootstrapStore

suspend fun ffAppBootstrapLoad(bootstrapStore: FfBootstrapStore): FfBootstrapSettings {
    return bootstrapStore.load()
}
