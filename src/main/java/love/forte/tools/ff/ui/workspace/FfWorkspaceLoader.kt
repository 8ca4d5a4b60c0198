/*
 * Turns registered target paths into managed target entries, dropping those whose marker no
 * longer reads.
 */
package love.forte.tools.ff.ui.workspace

import java.nio.file.Path
import love.forte.tools.ff.fs.FfMarker
import love.forte.tools.ff.fs.FfMarkerFile

data class FfManagedTargetEntry(
    val path: Path,
    val marker: FfMarker,
)

object FfWorkspaceLoader {
    fun loadManagedTargets(paths: List<Path>): List<FfManagedTargetEntry> =
        paths.mapNotNull { path -> FfMarkerFile.read(path)?.let { FfManagedTargetEntry(path, it) } }
}
