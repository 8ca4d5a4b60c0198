/*
 * Sends the picked path through the validator on the IO dispatcher, then resumes on the caller's
 * context before updating the draft.
 */
package love.forte.tools.ff.ui.workspace.components

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import love.forte.tools.ff.fs.FfTargetValidator
import love.forte.tools.ff.ui.platform.FfFileDialogs
import love.forte.tools.ff.ui.workspace.FfDraftTask

/**
 * Lets the user pick a target directory, validates it off the main thread
 * and writes the result into the draft. Does nothing if the dialog is cancelled.
 */
internal suspend fun pickDraftTarget(
    onUpdate: ((FfDraftTask) -> FfDraftTask) -> Unit,
) {
    val picked = FfFileDialogs.pickDirectory("选择目标目录") ?: return
    val validation = withContext(Dispatchers.IO) { FfTargetValidator.validate(picked) }
    // The update is a function of the current draft, so `copy` keeps its other fields, and the
    // input text is stored as an absolute path.
    onUpdate { it.copy(targetInput = picked.toAbsolutePath().toString(), resolvedTarget = picked, targetValidation = validation) }
}
