/*
 * Reports whether FfMarkerFile treats a directory as managed; AddSourceDirsJob calls it on the IO
 * dispatcher.
 */
package love.forte.tools.ff.ui.workspace

import java.nio.file.Path

import love.forte.tools.ff.fs.FfMarkerFile

/**
 * 判断目录是否为受管目录。
 */
internal class AddSourceDirsManagedCheck(
    private val dir: Path
) {
    operator fun invoke(): Boolean {
        return FfMarkerFile.isManagedDirectory(dir)
    }

}
