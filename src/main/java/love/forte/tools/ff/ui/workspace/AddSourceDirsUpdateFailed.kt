/*
 * Records a failed scan on a draft, using the exception message as the reason, or an empty string
 * when there is none.
 */
package love.forte.tools.ff.ui.workspace

internal class AddSourceDirsUpdateFailed(
    private val state: FfWorkspaceState,
    private val draft: FfDraftTask,
    private val e: Throwable
) {
    operator fun invoke() {
        state.updateDraft(draft.id) {
            it.copy(
                scanState = FfScanState.Failed(e.message.orEmpty())
            )
        }
        return
    }
}
