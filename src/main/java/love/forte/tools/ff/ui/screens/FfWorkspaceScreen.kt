package love.forte.tools.ff.ui.screens

import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import love.forte.tools.ff.db.FfDatabaseInitState
import love.forte.tools.ff.db.FfDatabaseManager
import love.forte.tools.ff.storage.FfAppSettings

@Composable
fun FfWorkspaceScreen(
    databaseManager: FfDatabaseManager,
    dbInitState: FfDatabaseInitState?,
    settings: FfAppSettings,
    snackbarHostState: SnackbarHostState,
    onOpenConfig: () -> Unit,
) {
    Text("工作区")
}
