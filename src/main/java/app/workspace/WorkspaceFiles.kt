/*
 * Maps a workspace folder string to a canonical directory and lists, reads, searches, counts lines
 * in, saves and deletes files beneath it. Every operation first turns the folder into a root
 * through resolveRoot and canonicalization. It then keeps relative paths from leaving that root,
 * using resolveInside, the shared workspace file resolver, or the parent check in deleteFile.
 * Read-only calls answer an unresolvable folder with an empty list or null, while edits go through
 * requireFolder and throw a WorkspaceException. Saving writes a temporary file next to the target
 * and renames it over the original.
 */
package app.workspace

import app.chat.listAccessiblePaths
import app.chat.normalizePath
import app.chat.resolveWorkspacePath
import app.inbox.DocumentScreen
import app.project.ErrorCode
import app.project.WorkspaceException
import app.runtime2.ClaudeCodeAuth
import app.runtime2.readEditableBytes
import app.storage.StorageRoots
import com.dalvaro.andcode.core.api.OpenCodeFileContent
import com.dalvaro.andcode.core.api.OpenCodeFileNode
import com.dalvaro.andcode.core.api.OpenCodeSearchMatch
import com.dalvaro.andcode.core.api.OpenCodeSearchSubmatch
import com.dalvaro.andcode.core.api.OpenCodeSearchText
import java.io.File
import java.io.IOException
import java.nio.file.Files
import java.nio.file.LinkOption
import java.nio.file.StandardCopyOption

/**
 * deviceStorage is called on every resolveRoot and root listing, so storage roots are looked up
 * again each time rather than kept.
 */
class WorkspaceFiles(
    internal val workspaceDir: File,
    internal val rootDir: File,
    internal val deviceStorage: () -> StorageRoots,
) {
    fun resolveRoot(directory: String): File? =
        resolveWorkspacePath(rootDir, workspaceDir, directory, deviceStorage())

    /**
     * canonicalFile can throw IOException; turning that into null lets callers fall back to an
     * empty or null result instead of failing.
     */
    private fun File?.canonicalOrNull(): File? =
        runCatching { this?.canonicalFile }.getOrNull()

    // The receiver is expected to be an already canonical root folder.
    private fun File.resolveInside(relativePath: String): File? {
        val root = this
        val candidate =
            if (relativePath.isBlank() || relativePath == ".") root else File(root, relativePath)
        // Canonicalization removes ".." segments and follows symlinks, so the containment check
        // below sees the real location.
        val resolved = candidate.canonicalOrNull() ?: return null

        // Appending the separator stops sibling prefixes from matching: with root /data/w,
        // /data/wx/f starts with "/data/w" but not with "/data/w/", so it is rejected.
        val insideRoot =
            resolved == root ||
            resolved.path.startsWith(root.path + File.separator)

        return resolved.takeIf { insideRoot }
    }

    /**
     * Edit operations use this so that an unresolvable folder surfaces as NOT_FOUND instead of an
     * empty result.
     */
    fun requireFolder(directory: String): File = resolveRoot(directory).canonicalOrNull()
        ?: throw WorkspaceException(ErrorCode.NOT_FOUND, "Folder not found: $directory", null)

    fun listFolder(directory: String): List<OpenCodeFileNode> {
        val root = resolveRoot(directory).canonicalOrNull() ?: return emptyList()
        // Passing "." makes resolveInside return the canonical root itself, after the same
        // containment rule as other paths.
        val folder = root.resolveInside(".") ?: return emptyList()
        // Directories sort before files because false orders before true, and names compare
        // lowercased, so "b.txt" comes after the folder "Z".
        val children = folder.listFiles()
            ?.sortedWith(compareBy<File>({ !it.isDirectory }, { it.name.lowercase() }))
            ?: emptyList()

        // The third value joins the requested folder and the child: directory "/sdcard/" with
        // child "a" gives "/sdcard/a". A leading dot marks a hidden node.
        val nodes = children.map { child ->
            OpenCodeFileNode(
                child.name,
                child.relativeTo(root).path,
                directory.trimEnd('/') + "/" + child.relativeTo(root).path,
                if (child.isDirectory) "directory" else "file",
                child.name.startsWith("."),
            )
        }

        // Extra roots are added only when the request normalizes to the device root "/".
        if (normalizePath(directory) != "/") return nodes

        // At the device root, storage locations that are not listed yet are shown as folders too.
        val names = nodes.map { it.name }.toSet()
        // Names already present from the real listing are skipped, so a storage location never
        // appears twice.
        val extraRoots = listAccessiblePaths(deviceStorage())
            .filter { it !in names }
            .map { name -> OpenCodeFileNode(name, name, "/$name", "directory") }

        return (nodes + extraRoots)
            .sortedWith(compareBy<OpenCodeFileNode>({ it.type != "directory" }, { it.name.lowercase() }))
    }

    fun readFile(directory: String, path: String): OpenCodeFileContent {
        val root = resolveRoot(directory).canonicalOrNull()
        val file = root?.resolveInside(path)
        if (file == null || !file.isFile) throw IllegalArgumentException("File not found: $path")
        // 2_097_152 bytes is 2 MiB. Larger files are refused before any bytes are read.
        if (file.length() > 2_097_152L) throw IllegalArgumentException("File is too large to open")

        val bytes = file.readBytes()
        // A file counts as binary when a zero byte appears in its first 1024 bytes. Binary files
        // come back with empty content.
        val binary = bytes.take(1024).any { it == 0.toByte() }

        return OpenCodeFileContent(
            type = if (binary) "binary" else "text",
            content = if (binary) "" else bytes.decodeToString(),
        )
    }

    fun searchFiles(directory: String, query: String, limit: Int?): List<OpenCodeFileNode> {
        val root = resolveRoot(directory).canonicalOrNull() ?: return emptyList()
        if (query.isBlank()) return emptyList()

        // onEnter skips directories that cannot be read, so the walk does not descend into them.
        return root.walkTopDown()
            .onEnter { it.canRead() }
            .filter { it.isFile }
            .filter { it.name.contains(query) }
            .map { file ->
                OpenCodeFileNode(
                    file.name,
                    file.relativeTo(root).path,
                    file.path,
                    if (file.isDirectory) "directory" else "file",
                    file.name.startsWith("."),
                )
            }
            .let { nodes -> if (limit == null) nodes else nodes.take(limit) }
            .toList()
    }

    fun searchText(directory: String, pattern: String): List<OpenCodeSearchMatch> {
        val root = resolveRoot(directory).canonicalOrNull() ?: return emptyList()
        if (pattern.isBlank()) return emptyList()

        val matches = mutableListOf<OpenCodeSearchMatch>()

        val files = root.walkTopDown()
            .onEnter { it.canRead() }
            .filter { it.isFile }

        for (file in files) {
            // At most 200 matches are collected across all files. Once the cap is reached, no
            // further files are opened.
            if (matches.size >= 200) break

            val relativePath = file.relativeTo(root).path

            // Read errors in one file are swallowed, so an unreadable or undecodable file does not
            // abort the whole search.
            runCatching {
                file.useLines { lines ->
                    lines.forEachIndexed { index, line ->
                        if (matches.size >= 200) return@forEachIndexed

                        // Only the first case-insensitive occurrence per line is recorded. The
                        // offset is within the line, and the stored line text is cut to 400
                        // characters.
                        val start = line.indexOf(pattern, ignoreCase = true)
                        if (start < 0) return@forEachIndexed

                        matches += OpenCodeSearchMatch(
                            path = OpenCodeSearchText(relativePath),
                            lines = OpenCodeSearchText(line.take(400)),
                            lineNumber = index + 1,
                            absoluteOffset = start,
                            submatches = listOf(
                                OpenCodeSearchSubmatch(
                                    match = OpenCodeSearchText(pattern),
                                    start = start,
                                    end = start + pattern.length,
                                )
                            ),
                        )
                    }
                }
            }
        }

        return matches
    }

    /** [findFile] under the name the provider's file lookup (ProviderCall) uses. */
    fun resolve(directory: String, path: String): File? = findFile(directory, path)

    fun findFile(directory: String, path: String): File? {
        val root = resolveRoot(directory).canonicalOrNull()
        val file = root?.resolveInside(path)
        // Returns null for paths outside the root, missing entries, and directories alike.
        return file?.takeIf { it.isFile }
    }

    fun countLines(directory: String, path: String): Int? {
        val root = resolveRoot(directory).canonicalOrNull() ?: return null
        val file = root.resolveInside(path) ?: return null

        if (!file.isFile) return null
        // Files over 2 MiB, like read failures, yield null rather than a count.
        if (file.length() > 2_097_152L) return null

        return runCatching {
            file.bufferedReader().useLines { lines -> lines.count() }
        }.getOrNull()
    }

    fun readText(directory: String, path: String): String {
        val root = requireFolder(directory)
        return readEditableBytes(ClaudeCodeAuth.resolveEditableFile(root, path)).decodeToString()
    }

    fun writeFile(directory: String, path: String, content: String, expectedContent: String?) {
        val root = requireFolder(directory)
        val target = ClaudeCodeAuth.resolveEditableFile(root, path)
        val bytes = content.encodeToByteArray()
        // Content that the binary check rejects is refused before the current file is touched.
        DocumentScreen.findBinaryError(bytes)?.let { ClaudeCodeAuth.fail(it, "The new content cannot be saved as text") }
        val current = readEditableBytes(target)
        // expectedContent enables a conflict check. The save fails if the bytes on disk differ
        // from what the editor opened, and null skips the check.
        if (expectedContent != null && !current.contentEquals(expectedContent.encodeToByteArray())) {
            ClaudeCodeAuth.fail(ErrorCode.CHANGED_ON_DISK, "${target.name} changed on disk since it was opened")
        }
        val parent = target.parentFile ?: ClaudeCodeAuth.fail(ErrorCode.WRITE_FAILED, "${target.name} has no parent folder")
        var temporary: File? = null
        try {
            // The temporary file is created in the target's own folder, so the later rename stays
            // on one filesystem, which ATOMIC_MOVE requires.
            val created = File.createTempFile(".andcode-edit-", ".tmp", parent)
            temporary = created
            created.outputStream().use { output ->
                output.write(bytes)
                // Syncing flushes the new bytes to storage before the rename makes them visible
                // under the target name.
                output.fd.sync()
            }
            // Copying the original permissions is best effort; on filesystems without POSIX
            // attributes, the failure is ignored.
            runCatching {
                Files.setPosixFilePermissions(created.toPath(), Files.getPosixFilePermissions(target.toPath()))
            }
            Files.move(created.toPath(), target.toPath(), StandardCopyOption.ATOMIC_MOVE)
        } catch (error: IOException) {
            temporary?.delete()
            throw WorkspaceException(ErrorCode.WRITE_FAILED, "Could not save ${target.name}", error)
        } catch (error: Throwable) {
            temporary?.delete()
            throw error
        }
        temporary.delete()
    }

    fun deleteFile(directory: String, path: String) {
        val root = requireFolder(directory)
        // Only the parent is canonicalized, so a symlink target is checked by where it sits, and
        // the link itself is deleted, not what it points to. With path "../x", the parent resolves
        // above root and the delete is rejected.
        val target = File(root, path)
        val parent = target.parentFile?.canonicalOrNull()
        val inside = parent == root || parent?.path?.startsWith(root.path + File.separator) == true
        val targetPath = target.toPath()
        val error =
            when {
                // An empty name, "." or ".." would address the folder itself or its parent, so
                // these count as outside.
                !inside || target.name in setOf("", ".", "..") -> ErrorCode.OUTSIDE_WORKSPACE
                !Files.exists(targetPath, LinkOption.NOFOLLOW_LINKS) -> ErrorCode.NOT_FOUND
                // Directories are reported as NOT_FOUND, so only files and links can be deleted
                // here.
                Files.isDirectory(targetPath, LinkOption.NOFOLLOW_LINKS) -> ErrorCode.NOT_FOUND
                else -> null
            }
        error?.let { throw WorkspaceException(it, "Cannot delete $path", null) }
        runCatching { Files.delete(targetPath) }
            .onFailure { throw WorkspaceException(ErrorCode.WRITE_FAILED, "Could not delete $path", null) }
    }
}
