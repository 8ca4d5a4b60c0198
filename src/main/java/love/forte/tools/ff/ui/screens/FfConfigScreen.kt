package love.forte.tools.ff.ui.screens

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import java.nio.file.Path
import love.forte.tools.ff.db.FfDatabaseInitState
import love.forte.tools.ff.storage.FfAppSettings

@Composable
fun FfConfigScreen(
    userDataDir: Path?,
    dbInitState: FfDatabaseInitState?,
    settings: FfAppSettings,
    onUpdateSettings: (FfAppSettings) -> Unit,
    onUpdateUserDataDir: (Path) -> Unit,
) {
    Text("配置")
}
