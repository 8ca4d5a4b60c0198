/*
 * A source directory waiting to be flattened: its scan, the extensions chosen and its target.
 */
package love.forte.tools.ff.ui.workspace

import java.nio.file.Path
import love.forte.tools.ff.fs.FfTargetValidation

sealed interface FfScanState {
    data object Idle : FfScanState
    data object Scanning : FfScanState
    data class Done(val counts: Map<String, Int>) : FfScanState
    data class Failed(val message: String) : FfScanState
}

data class FfDraftTask(
    val id: Long,
    val sourceDir: Path,
    val scanState: FfScanState = FfScanState.Idle,
    val allExtensions: Set<String> = emptySet(),
    val selectedExtensions: Set<String> = emptySet(),
    val targetInput: String = "",
    val resolvedTarget: Path? = null,
    val targetValidation: FfTargetValidation? = null,
) {
    /** Scanned, with extensions chosen and an accepted target. */
    val isReady: Boolean
        get() = scanState is FfScanState.Done && selectedExtensions.isNotEmpty() && resolvedTarget != null &&
            (targetValidation == FfTargetValidation.OkNew || targetValidation == FfTargetValidation.OkManaged)
}
