/*
 * Decides whether a path can be a flatten target: a new or empty directory, an existing managed
 * one, or neither, with the reason.
 */
package love.forte.tools.ff.fs

import java.nio.file.Files
import java.nio.file.Path

public sealed interface FfTargetValidation {
    public data object OkNew : FfTargetValidation
    public data object OkManaged : FfTargetValidation
    public data class Invalid(val reason: String) : FfTargetValidation
}

public object FfTargetValidator {
    public fun validate(path: Path): FfTargetValidation = when {
        !path.isAbsolute -> FfTargetValidation.Invalid("目标路径必须是绝对路径")
        !Files.exists(path) -> FfTargetValidation.OkNew
        !Files.isDirectory(path) -> FfTargetValidation.Invalid("目标路径已存在且不是目录")
        FfMarkerFile.isManagedDirectory(path) -> FfTargetValidation.OkManaged
        Files.list(path).use { it.findAny().isPresent } -> FfTargetValidation.Invalid("目标目录非空且不是受管目录")
        else -> FfTargetValidation.OkNew
    }
}
