/*
 * Tests of the flattening core on real folders: flatten, update, scan and validate, and the rules
 * they rest on (failed links, merged tasks and markers, unreadable markers).
 */
package love.forte.tools.ff.fs

import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.runBlocking
import love.forte.tools.ff.ui.workspace.FfWorkspaceLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class FfFlattenTest {
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * One migration service serves every run in a test, including repeated runs on the same
     * target.
     */
    private val migration = FfMigrationService(FfFlattenService())
    /**
     * These are getters because the temp folder exists only once the rule has run, which is after
     * the fields are initialised.
     */
    private val root get() = tmp.root.toPath()
    private val a get() = root.resolve("a")
    private val b get() = root.resolve("b")
    private val t get() = root.resolve("t")

    /**
     * By default each file's content is its own path, so every file differs from the others.
     */
    private fun file(path: Path, text: String = path.toString()): Path {
        Files.createDirectories(path.parent)
        return Files.writeString(path, text)
    }

    private fun src(dir: Path, vararg ext: String) = FfMarkerSource(dir.toString(), ext.toList())

    /**
     * Runs all given tasks in a single migrate call with the argument 2 and returns one result per
     * task.
     */
    private fun run(vararg tasks: FfMigrationTask) = runBlocking { migration.migrate(tasks.toList(), 2) }.taskResults

    /**
     * The order is total, processed, created, skipped, failed.
     */
    private fun counts(r: FfMigrationTaskResult) = listOf(r.total, r.processed, r.created, r.skipped, r.failed)

    @Test
    fun flattenLinksSelectedFilesFlatAndSecondRunSkips() {
        val a1 = file(a.resolve("x/deep/clip.mp4"))
        val a2 = file(a.resolve("note.TXT"))
        file(a.resolve("x/skip.log"))
        val b1 = file(b.resolve("y/clip.mp4"))
        val task = FfMigrationTask(t, listOf(src(a, "mp4", "txt"), src(b, "mp4")))

        // The deep a/x/deep/clip.mp4 and b/y/clip.mp4 both flatten to clip.mp4, so the second
        // becomes "clip (1).mp4". note.TXT matches "txt" despite the case, and skip.log is left
        // out, which gives 3 files.
        assertEquals(listOf(3, 3, 3, 0, 0), counts(run(task).single()))
        val names = listOf("clip.mp4", "clip (1).mp4", "note.TXT")
        // The target holds only the three links and the .ff marker.
        assertEquals((names + ".ff").toSet(), Files.list(t).use { s -> s.map { it.fileName.toString() }.toList().toSet() })
        // isSameFile proves each name is a hard link to one of the sources, not a copy.
        listOf(a1, a2, b1).forEach { f -> assertTrue(names.any { Files.isSameFile(t.resolve(it), f) }) }
        assertEquals(FfMarker(sources = task.sources), FfMarkerFile.read(t))

        // On a second run all 3 files already have links, so all 3 are skipped.
        assertEquals(listOf(3, 3, 0, 3, 0), counts(run(task).single()))
    }

    @Test
    fun updateLinksOnlyNewFiles() {
        file(a.resolve("1.txt"))
        run(FfMigrationTask(t, listOf(src(a, "txt"))))
        val added = file(a.resolve("sub/2.txt"))
        file(a.resolve("3.md"))

        // The update reads the sources back from t's marker. That marker selects only txt, so 3.md
        // is not counted: 1.txt is skipped and sub/2.txt is created.
        val update = FfUpdateService(FfMigrationService(FfFlattenService()))
        val r = runBlocking { update.update(listOf(t), 2) }.taskResults.single()
        assertEquals(listOf(2, 2, 1, 1, 0), counts(r))
        assertTrue(Files.isSameFile(t.resolve("2.txt"), added))
    }

    @Test
    fun scanCountsExtensionsAndValidatorJudgesTargets() {
        file(a.resolve("p.JPG"))
        file(a.resolve("d/q.jpg"))
        file(a.resolve("d/README"))
        val managed = a.resolve("m")
        file(managed.resolve("x.png"))
        FfMarkerFile.write(managed, FfMarker())

        assertEquals(mapOf("jpg" to 2, "<none>" to 1), FfDirectoryScanner.scanExtensions(a))
        // Scanning the managed folder itself does count its files.
        assertEquals(mapOf("png" to 1), FfDirectoryScanner.scanExtensions(managed))

        // A file, a non-empty unmanaged folder and a relative path: each refused with its own reason.
        val refused = listOf(a.resolve("p.JPG"), a, Path.of("rel/t")).map { (FfTargetValidator.validate(it) as FfTargetValidation.Invalid).reason }
        // Three distinct non-blank reasons show that each case is refused for its own reason.
        assertEquals(3, refused.filter { it.isNotBlank() }.toSet().size)
        assertEquals(FfTargetValidation.OkManaged, FfTargetValidator.validate(managed))
        // A path that does not exist and an empty existing folder are both accepted as new
        // targets.
        assertEquals(FfTargetValidation.OkNew, FfTargetValidator.validate(t))
        assertEquals(FfTargetValidation.OkNew, FfTargetValidator.validate(Files.createDirectories(t)))
    }

    @Test
    fun fileThatCannotBeLinkedFailsAndTheRunGoesOn() {
        // Two files share a 255-byte name: the second one's " (1)" name is too long to create.
        val long = "n".repeat(251) + ".txt"
        // 251 n's plus ".txt" is 255 bytes, and adding " (1)" makes it 259.
        file(a.resolve(long))
        file(a.resolve("ok.txt"))
        file(b.resolve(long))

        val r = run(FfMigrationTask(t, listOf(src(a, "txt"), src(b, "txt")))).single()
        // The failed link counts in failed, but errorMessage stays null, so one bad file does not
        // fail the whole task.
        assertEquals(listOf(3, 3, 2, 0, 1), counts(r))
        assertEquals(null, r.errorMessage)
    }

    @Test
    fun tasksOfOneTargetMergeAndABrokenTaskReportsItsError() {
        file(a.resolve("1.txt"))
        file(a.resolve("2.md"))
        file(b.resolve("3.txt"))
        run(FfMigrationTask(t, listOf(src(a, "txt"))))
        val notDir = file(root.resolve("f"))

        // "x/../t" normalises to t, so the first two tasks merge into one. notDir is a regular
        // file used as a target.
        val results = run(
            FfMigrationTask(t, listOf(src(a, "md"))),
            FfMigrationTask(root.resolve("x/../t"), listOf(src(b, "txt"))),
            FfMigrationTask(notDir, listOf(src(a, "txt"))),
        )
        // The two merged tasks give a single result for t, so there are two results in all.
        assertEquals(listOf(t, notDir), results.map { it.targetDir })
        // The merged run covers only 2.md and 3.txt. 1.txt, linked earlier, is not part of these
        // tasks.
        assertEquals(listOf(2, 2, 2, 0, 0), counts(results[0]))
        // The marker merges the earlier txt selection for a with the new md one, and adds b as a
        // second source.
        assertEquals(listOf(src(a, "txt", "md"), src(b, "txt")), FfMarkerFile.read(t)!!.sources)
        // The task aimed at a regular file reports its error in its own result.
        assertNotNull(results[1].errorMessage)
    }

    @Test
    fun loaderDropsTargetsWhoseMarkerDoesNotRead() {
        // Both markers are written with the same schemaVersion and differ only in namingVersion (3
        // and 9).
        listOf(3 to a, 9 to b).forEach { (v, dir) ->
            file(dir.resolve(".ff"), """{"schemaVersion":2,"namingVersion":$v,"sources":[]}""")
        }
        // Only a is kept. b's marker does not read, and t has no marker at all.
        assertEquals(listOf(a), FfWorkspaceLoader.loadManagedTargets(listOf(a, b, t)).map { it.path })
    }
}
