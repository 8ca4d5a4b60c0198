/*
 * Starts Koin with the app's core module: the flatten, migration and update services and the app
 * update manager, one instance each.
 */
package love.forte.tools.ff.di

import love.forte.tools.ff.fs.FfFlattenService
import love.forte.tools.ff.fs.FfMigrationService
import love.forte.tools.ff.fs.FfUpdateService
import love.forte.tools.ff.version.FfAppUpdateManager
import org.koin.core.context.startKoin
import org.koin.dsl.module

val FfCoreModule = module {
    single { FfFlattenService() }
    single { FfMigrationService(get()) }
    single { FfUpdateService(get()) }
    single { FfAppUpdateManager() }
}

object FfKoin {
    fun start() {
        startKoin { modules(FfCoreModule) }
    }
}
