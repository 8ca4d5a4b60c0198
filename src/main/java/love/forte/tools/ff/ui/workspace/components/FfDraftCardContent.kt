/*
 * Keeps the draft card's target field label as one fixed composable value, built once with the
 * object.
 */
package love.forte.tools.ff.ui.workspace.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

object FfDraftCardContent {

    // Label of the target directory field.
    internal val targetLabel: @Composable () -> Unit = {
        Text("目标目录（可输入不存在路径）")
    }
}
