/*
 * Shows a static logs screen inside the shared centered layout: a title and a placeholder message
 * saying there are no logs yet.
 */
package love.forte.tools.ff.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import love.forte.tools.ff.ui.components.FfCenteredContentLayout

@Composable
fun FfLogsScreen() {
    FfCenteredContentLayout {
        Text("日志", style = MaterialTheme.typography.titleLarge)
        // Full width lets TextAlign.Center centre the text across the layout rather than within
        // the text's own wrapped bounds.
        Text(
            "暂无日志",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            modifier = Modifier.fillMaxWidth(),
            textAlign = TextAlign.Center,
        )
    }
}
