/*
 * Checks ActionDispatcher2(7) built over a ProjectFileResolver rooted at a temporary workspace.
 * Given a project path, it returns that project's .and-code/actions.json as a ProjectFile, or
 * null. The absolute /workspace path is mapped onto the temporary folder. The file must then
 * exist, not be too large and not be a symbolic link.
 */
package app.chat2

import app.dispatch2.ProjectFile
import app.dispatch2.ProjectFileResolver
import app.storage.StorageRoots
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class ProjectFileReadTest {
    @get:Rule val tmp = TemporaryFolder()

    @Test
    fun readsTheProjectsActionsFileOnlyWhenItIsASmallRegularFile() {
        val workspace = tmp.newFolder("workspace")
        val read = ActionDispatcher2(7, ProjectFileResolver(workspace, { null }, { StorageRoots.NONE }))
        val dir = java.io.File(workspace, "app/.and-code").apply { mkdirs() }
        val manifest = java.io.File(dir, "actions.json")

        // There is no manifest yet, so the result is null.
        assertNull(read("/workspace/app"))
        manifest.writeText("""{"actions":[]}""")
        // The returned bytes are exactly the file's contents.
        assertArrayEquals(manifest.readBytes(), (read("/workspace/app") as ProjectFile).bytes)
        // Relative paths and paths outside any root have no directory.
        assertNull(read("workspace/app"))
        assertNull(read("/elsewhere/app"))

        // A file of 262145 bytes is refused as too large.
        manifest.writeBytes(ByteArray(262145))
        assertNull(read("/workspace/app"))

        val target = tmp.newFile("real.json").apply { writeText("{}") }
        manifest.delete()
        // A symbolic link to a real JSON file, placed where the manifest was, is also refused.
        Files.createSymbolicLink(manifest.toPath(), target.toPath())
        assertNull(read("/workspace/app"))
    }
}
