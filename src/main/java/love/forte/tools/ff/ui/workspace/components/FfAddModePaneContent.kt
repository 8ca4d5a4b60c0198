/*
 * Holds fixed composable content for the add-mode pane as values built once when the object first
 * loads, so the same lambda instances can be reused on every recomposition.
 */
package love.forte.tools.ff.ui.workspace.components

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object FfAddModePaneContent {

    // Hint card content: directories can be dragged onto the right-hand area in add mode.
    internal val dropHint: @Composable ColumnScope.() -> Unit = {
        Text(
            text = "你可以把目录直接拖拽到右侧区域（新增模式）来快速添加源目录。",
            modifier = Modifier.padding(12.dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            style = MaterialTheme.typography.bodySmall,
        )
    }

    /**
     * Its receiver is AnimatedVisibilityScope, so it can only run as the content of an
     * AnimatedVisibility block; it draws nothing and only adds a fixed 10 dp vertical gap.
     */
    internal val draftsSpacer: @Composable AnimatedVisibilityScope.() -> Unit = {
        Spacer(Modifier.height(10.dp))
    }
}
