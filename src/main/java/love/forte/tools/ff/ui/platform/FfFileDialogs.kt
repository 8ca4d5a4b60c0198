/*
 * Directory choosers: Swing file choosers opened on the event dispatch thread.
 */
package love.forte.tools.ff.ui.platform

import java.nio.file.Path
import javax.swing.JFileChooser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.swing.Swing
import kotlinx.coroutines.withContext

object FfFileDialogs {
    /**
     * Returns null when the dialog is cancelled or nothing is picked, because choose then yields
     * an empty list.
     */
    suspend fun pickDirectory(title: String): Path? = choose(title, multiple = false).firstOrNull()

    suspend fun pickDirectories(title: String): List<Path> = choose(title, multiple = true)

    /**
     * Swing components must be built and shown on the event dispatch thread, so the whole dialog
     * runs in Dispatchers.Swing, and the suspending caller resumes once the modal dialog closes.
     */
    private suspend fun choose(title: String, multiple: Boolean): List<Path> = withContext(Dispatchers.Swing) {
        val chooser = JFileChooser().apply {
            dialogTitle = title
            fileSelectionMode = JFileChooser.DIRECTORIES_ONLY
            isMultiSelectionEnabled = multiple
        }
        // A null parent leaves the dialog with no owner window; any result other than approve,
        // such as cancel or closing the window, gives an empty list.
        if (chooser.showOpenDialog(null) != JFileChooser.APPROVE_OPTION) return@withContext emptyList()
        // With multi-selection on, selectedFiles can be empty even after approval, so the single
        // selectedFile is used as a fallback.
        val files = if (multiple) chooser.selectedFiles.toList().ifEmpty { listOfNotNull(chooser.selectedFile) }
        else listOfNotNull(chooser.selectedFile)
        files.map { it.toPath() }
    }
}
