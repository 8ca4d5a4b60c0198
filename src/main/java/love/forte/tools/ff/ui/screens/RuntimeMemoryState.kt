/*
 * Holds free and total memory figures together as one immutable value.
 */
package love.forte.tools.ff.ui.screens

internal data class RuntimeMemoryState(
    val freeMemory: Long,
    val totalMemory: Long,
)
