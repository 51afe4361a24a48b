/*
 * Builds WorkspaceFiles over a temporary home that holds a workspace folder and a rootfs folder
 * beside it. Files are addressed by absolute paths starting at /workspace plus paths relative to a
 * project. The tests cover reads, searches, counts, saves and deletes inside the project, and the
 * refusal of climbing paths, oversized files and folders given as files. They also cover save
 * conflicts, binary text, the device root built from storage roots, and a backup import that
 * reports through a toast.
 */
package app.workspace

import android.net.Uri
import androidx.test.core.app.ApplicationProvider
import app.project.ErrorCode
import app.project.WorkspaceException
import app.storage.StorageRoots
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.shadows.ShadowToast
import kotlinx.coroutines.runBlocking
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class WorkspaceFilesTest {
    @get:Rule val temp = TemporaryFolder()


    // Built as the local runtime builds it: the workspace and the rootfs beside it; no storage access unless given.
    private fun files(roots: () -> StorageRoots = { StorageRoots.NONE }): WorkspaceFiles {
        val home = temp.root
        File(home, "workspace/proj/src").mkdirs()
        File(home, "environment/rootfs").mkdirs()
        return WorkspaceFiles(File(home, "workspace"), File(home, "environment/rootfs"), roots)
    }

    private fun file(path: String, text: String) = File(temp.root, "workspace/proj/$path").apply { writeText(text) }

    @Test
    fun listsReadsSearchesCountsSavesAndDeletesInsideTheWorkspace() {
        val files = files()
        file("b.txt", "one\ntwo Needle\nthree")
        file("src/Main.kt", "fun main() = println(\"needle\")")
        File(temp.root, "workspace/proj/bin.dat").writeBytes(byteArrayOf(1, 0, 2))

        val nodes = files.listFolder("/workspace/proj")
        // Folders come before files, giving src, b.txt, bin.dat; absolute paths keep the
        // /workspace form rather than the host path.
        assertEquals(listOf("src", "b.txt", "bin.dat"), nodes.map { it.name })
        assertEquals("/workspace/proj/b.txt", nodes[1].absolute)
        assertEquals("directory", nodes[0].type)

        assertEquals("one\ntwo Needle\nthree", files.readFile("/workspace/proj", "b.txt").content)
        // bin.dat holds a zero byte and is reported with type binary.
        assertEquals("binary", files.readFile("/workspace/proj", "bin.dat").type)
        assertEquals(listOf("src/Main.kt"), files.searchFiles("/workspace/proj", "Main", null).map { it.path })
        // Needle in b.txt and needle in Main.kt both match. Sorting by path fixes the order, line
        // numbers start at 1, and in "two Needle" the submatch starts at index 4.
        val hits = files.searchText("/workspace/proj", "needle").sortedBy { it.path.text }
        assertEquals(listOf("b.txt" to 2, "src/Main.kt" to 1), hits.map { it.path.text to it.lineNumber })
        assertEquals(4, hits[0].submatches.single().start)
        // Three lines with no trailing newline count as 3.
        assertEquals(3, files.countLines("/workspace/proj", "b.txt"))

        // The expected content equals the text on disk, so the write goes through.
        files.writeFile("/workspace/proj", "b.txt", "new text", expectedContent = "one\ntwo Needle\nthree")
        assertEquals("new text", files.readText("/workspace/proj", "b.txt"))
        files.deleteFile("/workspace/proj", "b.txt")
        assertFalse(File(temp.root, "workspace/proj/b.txt").exists())
    }

    @Test
    fun refusesPathsOutsideTheFolderLargeFilesAndMissingFolders() {
        val files = files()
        File(temp.root, "workspace/secret.txt").writeText("s")
        // 2,097,153 bytes, one byte over 2 MiB, is enough to make reading fail and countLines give
        // null.
        File(temp.root, "workspace/proj/big.txt").writeBytes(ByteArray(2_097_153) { 'a'.code.toByte() })

        assertThrows(IllegalArgumentException::class.java) { files.readFile("/workspace/proj", "../secret.txt") }
        assertThrows(IllegalArgumentException::class.java) { files.readFile("/workspace/proj", "big.txt") }
        assertEquals(null, files.countLines("/workspace/proj", "big.txt"))
        assertEquals(null, files.findFile("/workspace/proj", "src"))
        // A listing that climbs above the root with .. yields an empty list rather than an
        // exception.
        assertEquals(emptyList<Any>(), files.listFolder("/workspace/../../etc"))
        // Deletes report through the exception's code: OUTSIDE_WORKSPACE for .., and NOT_FOUND for
        // a folder and for a missing file alike.
        assertEquals(ErrorCode.OUTSIDE_WORKSPACE, code { files.deleteFile("/workspace/proj", "../secret.txt") })
        assertEquals(ErrorCode.NOT_FOUND, code { files.deleteFile("/workspace/proj", "src") })
        assertEquals(ErrorCode.NOT_FOUND, code { files.deleteFile("/workspace/proj", "gone.txt") })
        assertTrue(File(temp.root, "workspace/secret.txt").exists())
    }

    @Test
    fun saveChecksForChangesOnDiskAndRefusesBinaryText() {
        val files = files()
        val target = file("a.txt", "on disk")

        // "opened" differs from the "on disk" text, so the save fails with CHANGED_ON_DISK; text
        // holding a NUL fails with BINARY, and the file is left as it was.
        assertEquals(ErrorCode.CHANGED_ON_DISK, code { files.writeFile("/workspace/proj", "a.txt", "mine", "opened") })
        assertEquals(ErrorCode.BINARY, code { files.writeFile("/workspace/proj", "a.txt", "a\u0000b", null) })
        assertEquals("on disk", target.readText())
        // A null expected content skips the change check.
        files.writeFile("/workspace/proj", "a.txt", "mine", null)
        assertEquals("mine", target.readText())
        // Only a.txt is left among .txt and .tmp names, so the save leaves no temporary file
        // behind.
        assertEquals(listOf("a.txt"), target.parentFile!!.list()!!.filter { it.endsWith(".txt") || it.endsWith(".tmp") })
    }

    @Test
    fun deviceRootListsTheStorageLocationsOnce() {
        val sdcard = temp.newFolder("sd")
        File(sdcard, "Download").mkdirs()
        val files = files { StorageRoots(sdcard, null) }
        File(temp.root, "environment/rootfs/sdcard").mkdirs()

        val root = files.listFolder("/")
        // The rootfs also holds an sdcard folder, yet sdcard appears once, next to workspace, and
        // lists the storage folder's Download.
        assertEquals(listOf("sdcard", "workspace"), root.map { it.name })
        assertEquals(listOf("Download"), files.listFolder("/sdcard").map { it.name })
        // With no storage roots, /storage lists nothing.
        assertEquals(emptyList<Any>(), files { StorageRoots.NONE }.listFolder("/storage"))
    }

    /**
     * Runs block, expects a WorkspaceException and returns its code.
     */
    private fun code(block: () -> Unit): ErrorCode =
        assertThrows(WorkspaceException::class.java) { block() }.code

    @Test
    fun aBackupImportCopiesThePickedFileAndSaysWhetherItWorked() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val picked = temp.newFile("picked.json").apply { writeText("{\"schedules\":[]}") }
        val target = File(temp.root, "import/backup.json")

        // The import folder did not exist before this call, so the copy must create it; success
        // shows the imported toast.
        ToastOnCopyResult(context, Uri.fromFile(picked), target)
        assertEquals("{\"schedules\":[]}", target.readText())
        assertEquals("Backup imported", ShadowToast.getTextOfLatestToast())

        // A Uri to a missing file gives the failure toast rather than an exception.
        ToastOnCopyResult(context, Uri.fromFile(File(temp.root, "gone.json")), target)
        assertEquals("Could not import the backup", ShadowToast.getTextOfLatestToast())
    }
}
