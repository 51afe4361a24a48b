/*
 * Walks a source tree with a java.nio file visitor, creating each directory under the target
 * before its contents are visited and copying each file to the same relative location. Every
 * callback turns the source path into a relative string, used for the exclusion check and failure
 * records, and a relative Path, resolved against the target. No failure stops the walk. A
 * directory that cannot be created is skipped with its whole subtree, and other failures only add
 * the relative path to the list and continue. The visitor only appends to the failures list it was
 * given.
 */
package app.runtime2

import app.shared.UiHelpers
import java.io.IOException
import java.nio.file.FileVisitResult
import java.nio.file.Path
import java.nio.file.SimpleFileVisitor
import java.nio.file.attribute.BasicFileAttributes

/**
 * Copies the tree under [source] into [target], skipping excluded relative paths and recording
 * the relative paths that could not be copied in [failures].
 */
internal class FileCopyVisitor(
    private val source: Path,
    private val target: Path,
    private val excludes: LinkedHashSet<String>,
    private val failures: ArrayList<String>,
    private val followSymlinks: Boolean,
) : SimpleFileVisitor<Path>() {
    override fun preVisitDirectory(dir: Path, attrs: BasicFileAttributes): FileVisitResult {
        val relative = source.relativize(dir)
        val relPath = UiHelpers.relativePath(source, dir)
        // Exclusion is checked before the directory is created, so a directory that hasPathPrefix
        // matches against excludes is neither created in the target nor entered.
        if (UiHelpers.hasPathPrefix(relPath, excludes)) return FileVisitResult.SKIP_SUBTREE
        try {
            UiHelpers.ensureDirectory(target.resolve(relative))
        } catch (_: IOException) {
            failures += relPath
            // Skipping the subtree keeps the walk from copying files into a target directory that
            // was never created.
            return FileVisitResult.SKIP_SUBTREE
        } catch (_: UnsupportedOperationException) {
            failures += relPath
            return FileVisitResult.SKIP_SUBTREE
        } catch (_: SecurityException) {
            failures += relPath
            return FileVisitResult.SKIP_SUBTREE
        }
        return FileVisitResult.CONTINUE
    }

    override fun postVisitDirectory(dir: Path, exc: IOException?): FileVisitResult {
        // A non-null exc means listing this directory's entries failed partway, so some children
        // may not have been copied; the directory is recorded and the walk goes on.
        if (exc != null) failures += UiHelpers.relativePath(source, dir)
        return FileVisitResult.CONTINUE
    }

    override fun visitFile(file: Path, attrs: BasicFileAttributes): FileVisitResult {
        val relative = source.relativize(file)
        val relPath = UiHelpers.relativePath(source, file)
        if (!UiHelpers.hasPathPrefix(relPath, excludes)) {
            try {
                val destination = target.resolve(relative)
                // When followSymlinks is set and the entry reports itself as a symbolic link,
                // deleteStaleDirectory runs on the destination before copyEntry writes to it.
                if (followSymlinks && attrs.isSymbolicLink) {
                    UiHelpers.deleteStaleDirectory(destination, relPath, excludes)
                }
                UiHelpers.copyEntry(file, destination, attrs)
            } catch (_: IOException) {
                failures += relPath
            } catch (_: UnsupportedOperationException) {
                failures += relPath
            } catch (_: SecurityException) {
                failures += relPath
            }
        }
        return FileVisitResult.CONTINUE
    }

    /**
     * This is called when a file's attributes could not be read, so nothing was copied for it.
     */
    override fun visitFileFailed(file: Path, exc: IOException): FileVisitResult {
        failures += UiHelpers.relativePath(source, file)
        return FileVisitResult.CONTINUE
    }
}
