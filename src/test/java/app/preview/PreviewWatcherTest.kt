package app.preview

import java.io.File
import java.nio.file.Files
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test

class PreviewWatcherTest {
    @Test
    fun watcherFiresOnceWhenAWebFileChangesAndIgnoresOtherFiles() = runBlocking<Unit> {
        val root = Files.createTempDirectory("preview").toFile()
        File(root, "index.html").writeText("<p>a</p>")
        val changes = AtomicInteger()
        val watcher = launch { PreviewWatcher.watchFiles(root, 50L) { changes.incrementAndGet() } }
        delay(200)
        File(root, "notes.md").writeText("not a web file")
        File(root, "node_modules").mkdir()
        File(root, "node_modules/lib.js").writeText("ignored")
        delay(300)
        assertEquals(0, changes.get())

        File(root, "style.css").writeText("p { color: red }")
        delay(1_000)
        watcher.cancel()
        assertEquals(1, changes.get())
        root.deleteRecursively()
    }

    @Test
    fun fingerprintCountsPathSizeAndTimeOfAtMost4000Files() {
        val root = Files.createTempDirectory("preview").toFile()
        val page = File(root, "A/INDEX.HTML").apply { parentFile.mkdirs(); writeText("x") }
        val before = computeFingerprint(root)
        page.setLastModified(page.lastModified() - 10_000)
        assertNotEquals(before, computeFingerprint(root))

        val many = Files.createTempDirectory("preview").toFile()
        repeat(4001) { File(many, "f%05d.js".format(it)).writeText("") }
        val capped = computeFingerprint(many)
        // Walk order is the file system's, so only a file beyond the first 4000 leaves the hash alone.
        val order = many.walkTopDown().filter { it.isFile }.toList()
        order.last().writeText("changed")
        assertEquals(capped, computeFingerprint(many))
        root.deleteRecursively()
        many.deleteRecursively()
    }
}
