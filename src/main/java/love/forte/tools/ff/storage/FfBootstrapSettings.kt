/*
 * Carries the user data directory as a path that may be null.
 */
package love.forte.tools.ff.storage

import java.nio.file.Path

data class FfBootstrapSettings(
    val userDataDir: Path?,
)
