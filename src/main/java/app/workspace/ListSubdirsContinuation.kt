/*
 * Lists folder names for a workspace path. It resolves the path against the root and workspace
 * directories and takes the direct subdirectories. When the path is the root, it also adds the
 * device-accessible paths, then removes duplicates and sorts the names.
 */
package app.workspace

import app.chat.listAccessiblePaths
import app.chat.normalizePath
import app.chat.resolveWorkspacePath
import app.runtime2.RangeUtils
import java.io.File

fun listSubdirs(repository: ConnectionViewModel, path: String): List<String> {
    val fileSystem = repository.rootFileSystem
    val deviceStorage = fileSystem.deviceStorage()
    val directory = resolveWorkspacePath(
        fileSystem.rootDir,
        fileSystem.workspaceDir,
        path,
        deviceStorage,
    ) ?: return emptyList()
    // orEmpty covers a null listing, such as an unreadable directory.
    val directFolders = directory.listFiles().orEmpty().filter(File::isDirectory).map(File::getName)
    val accessibleFolders = if (normalizePath(path) == "/") {
        listAccessiblePaths(deviceStorage)
    } else {
        emptyList()
    }
    return (directFolders + accessibleFolders).distinct().sortedWith(RangeUtils.compareBy({ (it as String).startsWith(".") }, { (it as String).lowercase() }))
}
