/*
 * Persists the given target directories through the workspace's registry store adapter.
 */
package love.forte.tools.ff.ui.workspace

import java.nio.file.Path

internal class ReloadTargetsSave(
    private val state: FfWorkspaceState,
    private val valid: List<Path>
) {
    operator fun invoke() {
        state.registryStoreAdapter.saveTargets(valid)
    }
}
