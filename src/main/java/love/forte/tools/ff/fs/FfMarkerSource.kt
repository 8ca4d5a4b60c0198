/*
 * Serializable path with an optional extension list that defaults to empty.
 */
package love.forte.tools.ff.fs

import kotlinx.serialization.Serializable

@Serializable
public data class FfMarkerSource(
    val path: String,
    val extensions: List<String> = emptyList(),
)
