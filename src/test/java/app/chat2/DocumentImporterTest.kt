/*
 * Serves a four-entry document tree through a content provider registered under the authority
 * docs. It runs DocumentImporter on the tree Uri and checks the copy under
 * files/runtime/workspace. The provider's query answers both single-document and children lookups
 * from the docs map, while file bytes come from streams registered on the shadow content resolver.
 * The folder name comes from the root's display name, with the space and the ! each becoming an
 * underscore. A folder of that name from an earlier import is replaced.
 */
package app.chat2

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.database.MatrixCursor
import android.net.Uri
import android.provider.DocumentsContract
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * Keys are document ids written as paths, with folders ending in '/'. Folder values are display
 * names and file values are file contents.
 */
private val docs = mapOf("root/" to "My Project!", "root/a.txt" to "alpha", "root/src/" to "src", "root/src/b.txt" to "beta")

/** A picked document tree is copied into files/runtime/workspace/<name>, replacing an earlier copy. */
@RunWith(RobolectricTestRunner::class)
class DocumentImporterTest {
    /** A document tree served the way DocumentsContract names it: ids are paths, folders end with '/'. */
    class TreeProvider : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(projection).apply {
                val id = DocumentsContract.getDocumentId(uri)
                // A children query keeps ids strictly below the parent and one level deep. For
                // root/, both root/a.txt and root/src/ qualify. root/src/b.txt is left out
                // because, after the prefix and the final character are removed, a '/' remains.
                // Any other query returns just the document itself.
                val ids = if (uri.lastPathSegment == "children") docs.keys.filter { it != id && it.startsWith(id) && !it.removePrefix(id).dropLast(1).contains('/') } else listOf(id)
                // Folders take their name from the map and files from their last path segment.
                // Every column other than the id and the name gets the MIME type: dir for folders,
                // text/plain for files.
                for (doc in ids) addRow(projection!!.map { column ->
                    when (column) {
                        "document_id" -> doc
                        "_display_name" -> if (doc.endsWith("/")) docs[doc] else doc.substringAfterLast('/')
                        else -> if (doc.endsWith("/")) DocumentsContract.Document.MIME_TYPE_DIR else "text/plain"
                    }
                })
            }
        override fun getType(uri: Uri) = null
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Test
    fun aPickedTreeReplacesItsEarlierCopyUnderWorkspace() = runBlocking {
        val context = ApplicationProvider.getApplicationContext<Context>()
        Robolectric.setupContentProvider(TreeProvider::class.java, "docs")
        // The tree Uri names root/ as the picked top folder.
        val tree = DocumentsContract.buildTreeDocumentUri("docs", "root/")
        // The file contents come as streams (a provider's ParcelFileDescriptor can't be closed under Robolectric on JDK 17).
        for (id in listOf("root/a.txt", "root/src/b.txt")) {
            // Registers each file's contents as a stream against its tree-based document Uri.
            shadowOf(context.contentResolver).registerInputStream(DocumentsContract.buildDocumentUriUsingTree(tree, id), docs.getValue(id).byteInputStream())
        }
        // A leftover file from an earlier import, placed under the same sanitized folder name.
        val earlier = File(context.filesDir, "runtime/workspace/My_Project_/old.txt").apply { parentFile!!.mkdirs(); writeText("old") }

        // DocumentImporter is invoked as a function and returns the folder it copied into.
        val copy = DocumentImporter(context, tree)()

        assertEquals(File(context.filesDir, "runtime/workspace/My_Project_"), copy)
        assertEquals("alpha", File(copy, "a.txt").readText())
        assertEquals("beta", File(copy, "src/b.txt").readText())
        // The old file is gone, so the import replaced the folder instead of merging into it.
        assertFalse(earlier.exists())
    }
}
