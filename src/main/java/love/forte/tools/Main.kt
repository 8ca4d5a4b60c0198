/*
 * Entry point that runs FfKoin.start and then opens one desktop window titled "File Flattener"
 * that hosts App.
 */
package love.forte.tools

import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import love.forte.tools.ff.di.FfKoin

fun main() {
    // Runs before application opens the window, so this setup finishes before App is first
    // composed.
    FfKoin.start()

    application {
        Window(
            onCloseRequest = {
                exitApplication()
            },
            title = "File Flattener",
        ) {
            // Closing the window and the onExit callback both end the whole application.
            App(
                onExit = {
                    exitApplication()
                }
            )
        }
    }
}
