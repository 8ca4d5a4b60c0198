/*
 * Counts the regular files of a directory tree by lower-case extension, leaving out managed
 * sub-directories and the marker file.
 */
package love.forte.tools.ff.fs

import java.nio.file.FileVisitResult
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.SimpleFileVisitor
import java.nio.file.attribute.BasicFileAttributes
import love.forte.tools.ff.FfConstants

/**
 * Counts come back in a HashMap, so the order of extensions is not kept; callers that show them
 * need to sort.
 */
public object FfDirectoryScanner {
    public fun scanExtensions(dir: Path): Map<String, Int> {
        val counts = HashMap<String, Int>()
        // merge starts an extension at 1 or adds 1 to it, so a.JPG, b.jpg and c give {"jpg": 2,
        // EXTENSION_NONE: 1}.
        forEachFile(dir) { file -> counts.merge(extensionOf(file), 1, Int::plus) }
        return counts
    }

    /** Visits every regular file under [dir], skipping managed sub-directories and markers. */
    internal fun forEachFile(dir: Path, action: (Path) -> Unit) {
        Files.walkFileTree(dir, object : SimpleFileVisitor<Path>() {
            // The root itself is never skipped, even when it holds a marker, so a managed target
            // can still be walked; only nested managed directories are pruned.
            override fun preVisitDirectory(d: Path, attrs: BasicFileAttributes): FileVisitResult =
                if (d != dir && FfMarkerFile.isManagedDirectory(d)) FileVisitResult.SKIP_SUBTREE
                else FileVisitResult.CONTINUE

            override fun visitFile(file: Path, attrs: BasicFileAttributes): FileVisitResult {
                // Only regular files other than the marker reach the action; directories and other
                // kinds of entry are passed over.
                if (attrs.isRegularFile && file.fileName.toString() != FfConstants.MARKER_FILE_NAME) action(file)
                return FileVisitResult.CONTINUE
            }
        })
    }

    public fun extensionOf(file: Path): String {
        val name = file.fileName.toString()
        val dot = name.lastIndexOf('.')
        // A dot at index 0 or at the end, or no dot at all, means no extension: ".gitignore" and
        // "notes." give EXTENSION_NONE, while "Archive.TAR.GZ" gives "gz".
        return if (dot <= 0 || dot == name.length - 1) FfConstants.EXTENSION_NONE
        else name.substring(dot + 1).lowercase()
    }
}
