/*
 * Records a failed scan on a draft, using the exception message as the reason, or an empty string
 * when there is none.
 */
package love.forte.tools.ff.ui.workspace

internal class AddSourceDirsUpdateFailed(
    private val state: FfWorkspaceState,
    private val draft: FfDraftTask,
    private val error: Throwable
) {
    operator fun invoke() {
        state.updateDraft(draft.id) {
            it.copy(
                scanState = FfScanState.Failed(error.message.orEmpty())
            )
        }
    }
}
