/*
 * Marks a draft's scan as done by setting its scan state to the extension counts and storing the
 * full extension set on the draft.
 */
package love.forte.tools.ff.ui.workspace

internal class AddSourceDirsUpdateStats(
    private val state: FfWorkspaceState,
    private val draft: FfDraftTask,
    private val stats: Map<String, Int>,
    private val all: Set<String>
) {
    operator fun invoke() {
        state.updateDraft(draft.id) {
            it.copy(scanState = FfScanState.Done(stats), allExtensions = all)
        }
    }
}
