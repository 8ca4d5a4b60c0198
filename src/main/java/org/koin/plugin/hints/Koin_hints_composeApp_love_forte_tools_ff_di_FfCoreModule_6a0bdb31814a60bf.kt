/*
 * Declares one empty overload per service type, all sharing one name, so the parameter type is the
 * only information each overload carries. Calling any of them does nothing.
 */
package org.koin.plugin.hints

import love.forte.tools.ff.fs.FfFlattenService
import love.forte.tools.ff.fs.FfMigrationService
import love.forte.tools.ff.fs.FfUpdateService
import love.forte.tools.ff.version.FfAppUpdateManager

/**
 * DeprecationLevel.HIDDEN makes these overloads uncallable from Kotlin source while keeping them
 * in the binary; a new type needs another overload with this same name and annotation.
 */
@Deprecated(message = "Koin compiler plugin internal hint function", level = DeprecationLevel.HIDDEN)
public fun componentscan_love_forte_tools_ff_di_FfCoreModule_single(contributed: FfFlattenService) {}

@Deprecated(message = "Koin compiler plugin internal hint function", level = DeprecationLevel.HIDDEN)
public fun componentscan_love_forte_tools_ff_di_FfCoreModule_single(contributed: FfMigrationService) {}

@Deprecated(message = "Koin compiler plugin internal hint function", level = DeprecationLevel.HIDDEN)
public fun componentscan_love_forte_tools_ff_di_FfCoreModule_single(contributed: FfUpdateService) {}

@Deprecated(message = "Koin compiler plugin internal hint function", level = DeprecationLevel.HIDDEN)
public fun componentscan_love_forte_tools_ff_di_FfCoreModule_single(contributed: FfAppUpdateManager) {}
