/*
 * Fills the user data directory field from a directory dialog as an absolute path, then clears the
 * field's error state.
 */
package love.forte.tools.ff.ui.screens

import androidx.compose.runtime.MutableState
import love.forte.tools.ff.ui.platform.FfFileDialogs

internal suspend fun pickUserDataDir(
    userDataDirText: MutableState<String>,
    userDataDirError: MutableState<String?>,
) {
    // Cancelling the dialog returns early and leaves both states unchanged.
    val picked = FfFileDialogs.pickDirectory(title = "选择用户数据目录") ?: return
    userDataDirText.value = picked.toAbsolutePath().toString()
    userDataDirError.value = null
}
