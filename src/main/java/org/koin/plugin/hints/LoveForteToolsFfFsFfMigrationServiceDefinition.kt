/*
 * A single hidden hint identified by its parameter type; its body throws IllegalStateException if
 * reached.
 */
package org.koin.plugin.hints

import love.forte.tools.ff.fs.FfMigrationService

@Deprecated(message = "Koin compiler plugin internal hint function", level = DeprecationLevel.HIDDEN)
public fun definition_single(contributed: FfMigrationService): Unit = error("Stub!")
