/*
 * Resolves the picked tree URI to a single document URI and derives a folder name from that
 * document's display name. It then copies the document into the app's workspace directory. One
 * RuntimeHelper supplies the context, the base directory and the copy operation, and a second one
 * wraps the source document URI. Any existing folder with the same name is deleted first, so the
 * result holds only the new copy.
 */
package app.chat2

import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import app.inbox.AgentScreens
import app.runtime2.RuntimeHelper
import java.io.File

/**
 * Copies a selected document tree into a `workspace/` directory named after the tree,
 * replacing an earlier copy with the same name.
 */
internal class DocumentImporter(
    private val context: Context,
    private val treeUri: Uri,
) {

    suspend operator fun invoke(): File {
        val permissionRegistry = RuntimeHelper(context, 3)

        val treeDocumentId = DocumentsContract.getTreeDocumentId(treeUri)
        val helperContext = permissionRegistry.context
        // A tree URI that also names a document inside the tree uses that document's id, and a
        // bare tree URI uses the tree root's id.
        val documentId = if (DocumentsContract.isDocumentUri(helperContext, treeUri)) {
            DocumentsContract.getDocumentId(treeUri)
        } else {
            treeDocumentId
        }
        val documentUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, documentId)
        val sourceDocument = RuntimeHelper(helperContext, 5, documentUri)

        // Keep only file-name-safe characters of the display name; fall back to a timestamped name.
        val importedFolderName = AgentScreens.queryString(helperContext, documentUri, "_display_name")
            ?.let { Regex("[^A-Za-z0-9._-]").replace(it, "_") }
            ?.takeIf { it.isNotBlank() && it != "." && it != ".." }
            ?: "imported-${System.currentTimeMillis()}"
        // The sanitizing step replaces slashes with underscores, so the folder stays directly
        // under workspace.
        val destination = File(permissionRegistry.baseDirectory, "workspace/$importedFolderName")
        if (destination.exists()) {
            destination.deleteRecursively()
        }
        destination.mkdirs()
        permissionRegistry.copyTree(sourceDocument, destination)
        return destination
    }

}
