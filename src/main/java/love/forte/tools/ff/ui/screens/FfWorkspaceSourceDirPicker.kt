/*
 * Adds the directories chosen in a multi-select dialog to the workspace state as source
 * directories.
 */
package love.forte.tools.ff.ui.screens

import love.forte.tools.ff.ui.platform.FfFileDialogs
import love.forte.tools.ff.ui.workspace.FfWorkspaceState

internal suspend fun pickSourceDirs(state: FfWorkspaceState) {
    val picked = FfFileDialogs.pickDirectories(title = "选择源目录（可多选）")
    // An empty selection skips the state update.
    if (picked.isNotEmpty()) state.addSourceDirs(picked)
}
