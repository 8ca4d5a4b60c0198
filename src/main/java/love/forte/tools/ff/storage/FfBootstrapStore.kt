/*
 * Keeps the user data directory, the one setting needed before the database can open, in a small
 * file under user.home.
 */
package love.forte.tools.ff.storage

import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FfBootstrapStore(
    private val file: Path = Path.of(System.getProperty("user.home"), ".file-flattener", "bootstrap.txt"),
) {
    suspend fun load(): FfBootstrapSettings = withContext(Dispatchers.IO) {
        val text = runCatching { Files.readString(file).trim() }.getOrNull()
        FfBootstrapSettings(userDataDir = text?.takeIf { it.isNotEmpty() }?.let { Path.of(it) })
    }

    suspend fun save(settings: FfBootstrapSettings) {
        withContext(Dispatchers.IO) {
            Files.createDirectories(file.parent)
            Files.writeString(file, settings.userDataDir?.toString().orEmpty())
        }
    }
}
