/*
 * Static helpers that files of several areas call: string resources for composables, closing a
 * resource after a block, and the path steps of copying a directory tree (FileCopyVisitor).
 */
package app.ui.util

import androidx.compose.runtime.Composable
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Description
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.runtime.Composer
import androidx.compose.ui.res.stringResource
import app.compose.composeCall
import app.prompts.resolveRequestWithDefaults
import java.io.Closeable
import java.nio.file.Files
import java.nio.file.LinkOption
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.nio.file.attribute.BasicFileAttributes

object UiHelpers {
    /** [request] with blank model and variant as absent and [fallbackProviderId] as its provider when it names none (PromptRequestSender). */
    @JvmStatic
    fun resolveRequestWithDefaults(request: com.dalvaro.andcode.core.api.PromptRequest, fallbackProviderId: String) =
        request.resolveRequestWithDefaults(fallbackProviderId, null, null)

    /** The string resource [id], read in the composition that [composer] runs (for lowered code). */
    @JvmStatic
    fun getStringRes(id: Int, composer: Composer): String = composeCall(composer, 0) { stringResource(id) }

    @Composable
    fun stringRes(id: Int): String = stringResource(id)

    /** Closes [resource] after a block that ended with [cause] (null: normally), keeping [cause] as the error. */
    @JvmStatic
    fun closeFinally(resource: Closeable?, cause: Throwable?) {
        if (resource == null) return
        if (cause == null) {
            resource.close()
        } else {
            try {
                resource.close()
            } catch (closeError: Throwable) {
                cause.addSuppressed(closeError)
            }
        }
    }

    /** [path] relative to [root], with "/" between its parts ("" for the root itself). */
    @JvmStatic
    fun relativePath(root: Path, path: Path): String = root.relativize(path).joinToString("/")

    /** Whether [relPath] is one of [prefixes] or lies under one of them. */
    @JvmStatic
    fun hasPathPrefix(relPath: String, prefixes: Set<String>): Boolean =
        prefixes.any { relPath == it || relPath.startsWith("$it/") }

    @JvmStatic
    fun ensureDirectory(dir: Path) {
        Files.createDirectories(dir)
    }

    /** Deletes a real directory standing where a link is to be copied, unless [relPath] is excluded. */
    @JvmStatic
    fun deleteStaleDirectory(destination: Path, relPath: String, excludes: Set<String>) {
        if (hasPathPrefix(relPath, excludes) || !Files.isDirectory(destination, LinkOption.NOFOLLOW_LINKS)) return
        destination.toFile().deleteRecursively()
    }

    /** Copies one entry: a symbolic link as a link to the same target, a file with its attributes. */
    @JvmStatic
    fun copyEntry(file: Path, destination: Path, attrs: BasicFileAttributes) {
        if (attrs.isSymbolicLink) {
            Files.deleteIfExists(destination)
            Files.createSymbolicLink(destination, Files.readSymbolicLink(file))
        } else {
            Files.copy(file, destination, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES, LinkOption.NOFOLLOW_LINKS)
        }
    }

    /** The file list's text-document icon (files/FileIcons). */
    @JvmStatic
    fun createDescriptionIcon(): ImageVector = Icons.Filled.Description
}
