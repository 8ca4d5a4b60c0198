package love.forte.tools.ff.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun FfAboutScreen() {
    Text("关于")
}
