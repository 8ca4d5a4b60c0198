/*
 * Top-level composable that delegates to FfApp, forwarding the exit callback.
 */
package love.forte.tools

import androidx.compose.runtime.Composable
import androidx.compose.ui.tooling.preview.Preview
import love.forte.tools.ff.ui.FfApp

@Composable
@Preview
fun App(
    onExit: () -> Unit = {}
) {
    FfApp(onExit = onExit)
}
