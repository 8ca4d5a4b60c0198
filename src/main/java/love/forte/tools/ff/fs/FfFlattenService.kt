/*
 * Hard-links the selected files of a target's sources flat into the target directory, marks the
 * target as managed and reports progress and counts.
 */
package love.forte.tools.ff.fs

import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Semaphore
import kotlinx.coroutines.sync.withPermit
import kotlinx.coroutines.withContext
import love.forte.tools.ff.FfConstants

/**
 * One instance is shared through Koin, so its name locks cover every flatten running at the same
 * time.
 */
public class FfFlattenService {
    /**
     * One lock object per candidate path, so two coroutines probing the same name cannot both find
     * it free; entries stay in the map for the service's lifetime.
     */
    private val nameLocks = ConcurrentHashMap<Path, Any>()

    public suspend fun flatten(
        targetDir: Path,
        sources: List<FfMarkerSource>,
        linkConcurrency: Int,
        onProgress: (processed: Int, total: Int) -> Unit = { _, _ -> },
    ): FfMigrationTaskResult = withContext(Dispatchers.IO) {
        // The target is created before the marker write, which needs the directory to exist.
        Files.createDirectories(targetDir)
        // Sources already in the marker are kept and joined with the new ones; a missing or
        // unreadable marker counts as no sources.
        val merged = mergeSources(FfMarkerFile.read(targetDir)?.sources.orEmpty(), sources)
        // The marker goes first, so a target inside a source is skipped as managed.
        FfMarkerFile.write(targetDir, FfMarker(sources = merged))

        val files = ArrayList<Path>()
        // Files are gathered only from the sources passed in, with duplicate paths merged and
        // their extensions joined; sources recorded earlier in the marker are not scanned here.
        mergeSources(emptyList(), sources).forEach { source ->
            val selected = source.extensions.map { it.lowercase() }.toSet()
            FfDirectoryScanner.forEachFile(Path.of(source.path)) { file ->
                if (FfDirectoryScanner.extensionOf(file) in selected) files.add(file)
            }
        }
        val total = files.size
        val processed = AtomicInteger()
        val created = AtomicInteger()
        val skipped = AtomicInteger()
        val failed = AtomicInteger()
        val lastEmit = AtomicLong(0L)
        // Permits are clamped to 1..MAX_LINK_CONCURRENCY, so zero or a negative value still links
        // one file at a time.
        val semaphore = Semaphore(linkConcurrency.coerceIn(1, FfConstants.MAX_LINK_CONCURRENCY))
        onProgress(0, total)
        coroutineScope {
            files.forEach { file ->
                launch {
                    semaphore.withPermit {
                        // A thrown exception becomes null and is counted as failed, so one bad
                        // file never stops the others.
                        when (runCatching { link(targetDir, file) }.getOrNull()) {
                            true -> created.incrementAndGet()
                            false -> skipped.incrementAndGet()
                            null -> failed.incrementAndGet()
                        }
                        val done = processed.incrementAndGet()
                        val now = System.currentTimeMillis()
                        val last = lastEmit.get()
                        // Emits only once the interval has passed, and compareAndSet lets a single
                        // coroutine win each window; lastEmit starts at 0, so the first finished
                        // file always reports. onProgress may run on different IO threads.
                        if (now - last >= FfConstants.PROGRESS_EMIT_INTERVAL_MS && lastEmit.compareAndSet(last, now)) {
                            onProgress(done, total)
                        }
                    }
                }
            }
        }
        // Each launched job bumps processed whatever its outcome, so this last call reports
        // processed equal to total even when throttling dropped the final updates.
        onProgress(processed.get(), total)
        FfMigrationTaskResult(targetDir, total, processed.get(), created.get(), skipped.get(), failed.get())
    }

    /**
     * Links [file] into [targetDir] under its own name, or the first free `name (n).ext`.
     * Returns true when a link was created and false when the file was linked already.
     */
    private fun link(targetDir: Path, file: Path): Boolean {
        val name = file.fileName.toString()
        val dot = name.lastIndexOf('.')
        // Splits at the last dot: "photo.jpg" tries "photo.jpg", then "photo (1).jpg", "photo
        // (2).jpg"; ".env" has no extension and becomes ".env (1)".
        val (base, ext) = if (dot > 0) name.substring(0, dot) to name.substring(dot) else name to ""
        var index = 0
        while (true) {
            val candidate = targetDir.resolve(if (index == 0) name else "$base ($index)$ext")
            // Holding the candidate's lock keeps the exists check and createLink together among
            // this service's coroutines.
            synchronized(nameLocks.computeIfAbsent(candidate) { Any() }) {
                if (!Files.exists(candidate)) {
                    Files.createLink(candidate, file)
                    return true
                }
                // A name already hard-linked to this same file means an earlier run linked it, so
                // it is skipped rather than linked again as "name (1)"; a different file on the
                // name moves on to the next index.
                if (Files.isSameFile(candidate, file)) return false
            }
            index++
        }
    }

    internal companion object {
        /** Sources merged by path, keeping the first order and joining their extensions. */
        fun mergeSources(existing: List<FfMarkerSource>, added: List<FfMarkerSource>): List<FfMarkerSource> {
            // LinkedHashMap keeps each path at its first position: existing [A:{jpg}] plus added
            // [A:{png, jpg}, B:{mp4}] gives [A:{jpg, png}, B:{mp4}].
            val byPath = LinkedHashMap<String, FfMarkerSource>()
            (existing + added).forEach { source ->
                val old = byPath[source.path]
                byPath[source.path] = old?.copy(extensions = (old.extensions + source.extensions).distinct()) ?: source
            }
            return byPath.values.toList()
        }
    }
}
