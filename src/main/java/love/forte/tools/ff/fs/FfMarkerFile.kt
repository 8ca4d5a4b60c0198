/*
 * Reads and writes the `.ff` marker that makes a target directory managed: JSON of FfMarker.
 */
package love.forte.tools.ff.fs

import java.nio.file.Files
import java.nio.file.Path
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import love.forte.tools.ff.FfConstants
import love.forte.tools.ff.FfNamingVersion

@Serializable
public data class FfMarker(
    val schemaVersion: Int = FfConstants.MARKER_SCHEMA_VERSION,
    val namingVersion: FfNamingVersion = FfConstants.NAMING_VERSION,
    val sources: List<FfMarkerSource> = emptyList(),
)

public object FfMarkerFile {
    private val json = Json { ignoreUnknownKeys = true; prettyPrint = true; encodeDefaults = true }

    private fun markerPath(dir: Path): Path = dir.resolve(FfConstants.MARKER_FILE_NAME)

    public fun isManagedDirectory(dir: Path): Boolean = Files.isRegularFile(markerPath(dir))

    /** Null when the marker is absent or cannot be read as a marker of a known naming version. */
    public fun read(dir: Path): FfMarker? = runCatching {
        json.decodeFromString(FfMarker.serializer(), Files.readString(markerPath(dir)))
    }.getOrNull()

    public fun write(dir: Path, marker: FfMarker) {
        Files.writeString(markerPath(dir), json.encodeToString(FfMarker.serializer(), marker))
    }
}
