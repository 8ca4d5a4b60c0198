/*
 * Tests of the workspace state over a real database: adding sources, editing drafts, running them
 * and keeping the managed targets.
 */
package love.forte.tools.ff.ui.workspace

import androidx.compose.material3.SnackbarHostState
import java.nio.file.Files
import java.nio.file.Path
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import love.forte.tools.ff.FfConstants
import love.forte.tools.ff.db.FfDatabaseInitState
import love.forte.tools.ff.db.FfDatabaseManager
import love.forte.tools.ff.fs.FfFlattenService
import love.forte.tools.ff.fs.FfMarker
import love.forte.tools.ff.fs.FfMarkerFile
import love.forte.tools.ff.fs.FfMarkerSource
import love.forte.tools.ff.fs.FfMigrationService
import love.forte.tools.ff.fs.FfTargetValidation
import love.forte.tools.ff.fs.FfUpdateService
import love.forte.tools.ff.storage.FfRegistryStoreAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class FfWorkspaceStateTest {
    @get:Rule
    val tmp = TemporaryFolder()
    /**
     * Every new state built in a test shares this one manager and so sees the same stored targets.
     */
    private val manager = FfDatabaseManager()
    private val snack = SnackbarHostState()
    private val migration = FfMigrationService(FfFlattenService())

    private fun newState() = FfWorkspaceState(
        CoroutineScope(Dispatchers.Main), FfRegistryStoreAdapter.fromManager(manager), migration,
        FfUpdateService(migration), snack, concurrencyLimit = { 2 },
    )

    /**
     * Lazy, so the database is opened only when a test first touches state, after the temp folder
     * rule has run.
     */
    private val state by lazy {
        runBlocking { assertEquals(FfDatabaseInitState.Ready, manager.initialize(tmp.newFolder("db").toPath())) }
        newState()
    }

    private fun dir(name: String, vararg files: String): Path =
        tmp.newFolder(name).toPath().also { d -> files.forEach { Files.writeString(d.resolve(it), it) } }

    /**
     * Polls every 10 ms until get returns a value, and gives up with a timeout after 10 s.
     */
    private fun <T : Any> await(get: () -> T?): T = runBlocking {
        withTimeout(10_000) {
            var v = get()
            while (v == null) { delay(10); v = get() }
            v
        }
    }

    /**
     * Holds the last snackbar that message() returned, so the same one is never returned twice.
     */
    private var shown: Any? = null

    // A dismissed snackbar stays current until Main clears it, so wait for a new one.
    private fun message(): String =
        await { snack.currentSnackbarData?.takeIf { it !== shown } }.also { shown = it; it.dismiss() }.visuals.message

    /**
     * Waits until no draft is still Scanning, then returns the scan states in draft order.
     */
    private fun scans() = await { state.drafts.map { it.scanState }.takeIf { s -> s.none { it == FfScanState.Scanning } } }

    @Test
    fun addSourceDirs() = runBlocking {
        val a = dir("a", "x.jpg", "y.JPG", "z.txt")
        val b = dir("b", "n")
        state.addSourceDirs(listOf(a, b))
        // There is one draft per folder. x.jpg and y.JPG count as jpg 2, and b's file "n" has no
        // extension.
        val done = listOf(FfScanState.Done(mapOf("jpg" to 2, "txt" to 1)), FfScanState.Done(mapOf(FfConstants.EXTENSION_NONE to 1)))
        assertEquals(done, scans())
        assertEquals(listOf(setOf("jpg", "txt"), setOf(FfConstants.EXTENSION_NONE)), state.drafts.map { it.allExtensions })
        // An empty selection adds nothing and only shows a message.
        state.addSourceDirs(emptyList())
        assertEquals("未选择有效源目录。", message())
        // a/. is the same folder as a, so no third draft appears. The message it shows is read and
        // ignored.
        state.addSourceDirs(listOf(a.resolve(".")))
        assertEquals(2, state.drafts.size)
        message()
        val managed = dir("m").also { FfMarkerFile.write(it, FfMarker()) }
        // A folder with a marker is refused as a source.
        state.addSourceDirs(listOf(managed))
        assertEquals("选择的目录均为受管目录，已忽略。", message())
        val missing = a.resolveSibling("missing")
        state.addSourceDirs(listOf(missing))
        // A missing folder still gets a draft, and its scan fails with the folder's path as the
        // message.
        assertEquals(FfScanState.Failed(missing.toString()), scans().last())
    }

    @Test
    fun editDrafts() = runBlocking {
        val a = dir("a", "x.jpg")
        state.addSourceDirs(listOf(a))
        scans()
        val id = state.drafts.single().id
        // Toggling the same extension twice first selects it and then clears it again.
        state.toggleExtension(id, "jpg")
        assertEquals(setOf("jpg"), state.drafts.single().selectedExtensions)
        state.toggleExtension(id, "jpg")
        assertEquals(emptySet<String>(), state.drafts.single().selectedExtensions)
        state.setTargetInput(id, a.toString())
        // a is a non-empty folder without a marker, so it is refused as a target.
        assertTrue(state.drafts.single().targetValidation is FfTargetValidation.Invalid)
        val t = a.resolveSibling("t")
        state.setTargetInput(id, t.toString())
        assertEquals(FfTargetValidation.OkNew, state.drafts.single().targetValidation)
        // The target t does not exist yet, so it is accepted as new and becomes the resolved
        // target.
        assertEquals(t, state.drafts.single().resolvedTarget)
        state.removeDraft(id)
        assertTrue(state.drafts.isEmpty())
    }

    @Test
    fun runReadyDrafts() = runBlocking {
        val a = dir("a", "x.jpg", "z.txt")
        state.addSourceDirs(listOf(a))
        scans()
        val id = state.drafts.single().id
        state.runReadyDrafts()
        // The draft has no extension selected and no target yet, so there is nothing to run.
        assertTrue(message().startsWith("没有可执行的草稿"))
        state.toggleExtension(id, "jpg")
        val t = a.resolveSibling("t")
        state.setTargetInput(id, t.toString())
        state.runReadyDrafts()
        // Only the selected jpg is linked. z.txt stays out, and the marker records a with jpg.
        assertTrue(Files.isSameFile(a.resolve("x.jpg"), t.resolve("x.jpg")))
        assertTrue(Files.notExists(t.resolve("z.txt")))
        assertEquals(listOf(FfMarkerSource(a.toString(), listOf("jpg"))), FfMarkerFile.read(t)!!.sources)
        // The new target is added to the in-memory list and to the stored registry, and the
        // finished draft is removed.
        assertEquals(listOf(t), state.managedTargets.map { it.path })
        assertEquals(listOf(t), state.registryStoreAdapter.loadTargets())
        assertTrue(state.drafts.isEmpty())
        assertEquals("完成 1 个目标：新建 1，跳过 0，失败 0。", message())
    }

    @Test
    fun managedTargets() = runBlocking {
        val a = dir("a", "x.jpg")
        val t1 = dir("t1")
        val t2 = dir("t2")
        // The markers are written by hand and the targets saved to the store, so the second state
        // learns of them only through reloadTargets.
        listOf(t1, t2).forEach { FfMarkerFile.write(it, FfMarker(sources = listOf(FfMarkerSource(a.toString(), listOf("jpg"))))) }
        state.registryStoreAdapter.saveTargets(listOf(t1, t2))
        val other = newState()
        other.reloadTargets()
        assertEquals(listOf(t1, t2), other.managedTargets.map { it.path })
        // Once t2 is deleted, the reload drops it from both the list and the store.
        tmp.root.resolve("t2").deleteRecursively()
        other.reloadTargets()
        assertEquals(listOf(t1), other.managedTargets.map { it.path })
        assertEquals(listOf(t1), state.registryStoreAdapter.loadTargets())
        // This first update links x.jpg, and its message is consumed so that the next check reads
        // a fresh one.
        other.updateTarget(t1)
        message()
        Files.writeString(a.resolve("y.jpg"), "y")
        other.updateTarget(t1)
        assertTrue(Files.isSameFile(a.resolve("y.jpg"), t1.resolve("y.jpg")))
        // x.jpg is now skipped and the new y.jpg is created, giving 1 new and 1 skipped.
        assertEquals("完成 1 个目标：新建 1，跳过 1，失败 0。", message())
    }
}
