/*
 * Turns already loaded directory paths into managed target entries through FfWorkspaceLoader.
 */
package love.forte.tools.ff.ui.workspace

import java.nio.file.Path

/**
 * 由已加载的目录列表得到受管目标条目。
 */
internal class ReloadTargetsLoad(
    private val loaded: List<Path>
) {
    operator fun invoke(): List<FfManagedTargetEntry> {
        return FfWorkspaceLoader.loadManagedTargets(loaded)
    }
}
