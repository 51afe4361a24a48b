/*
 * Resolves a project path string to a File on the device by trying three targets in a fixed order:
 * mounted storage, the workspace root, then the home directory. The mount list is fetched on every
 * call. The home directory is requested only when neither of the first two targets applies. So if
 * either changes, later calls see the change without a new resolver.
 */
package app.dispatch2

import app.storage.StorageRoots
import com.dalvaro.andcode.core.storage.DeviceStorage
import java.io.File

internal class ProjectFileResolver(
    private val workspaceRoot: File,
    private val homeDirProvider: () -> File?,
    private val mountsProvider: () -> StorageRoots = { DeviceStorage.mounts() },
) {
    /**
     * Maps a [projectPath] to a real [File].
     *
     * - `/workspace[/...]` maps under [workspaceRoot].
     * - An absolute path under a mount maps to that mount via [DeviceStorage.resolve].
     * - Other absolute paths map under the home directory.
     *
     * Returns null for relative or empty paths, paths with a `..` segment, or when no home
     * directory is available.
     */
    /** The project's directory on the device; the same mapping as [resolveFile]. */
    fun projectDirectory(projectPath: String): File? = resolveFile(projectPath)

    fun resolveFile(projectPath: String): File? {
        if (!projectPath.startsWith("/")) return null
        val segments = projectPath.split('/')
        // Only an exact `..` segment is rejected. For example, `/a/../b` splits into `""`, `a`,
        // `..`, `b` and returns null, while `/a/..b` passes.
        if (segments.any { it == ".." }) return null
        val roots = mountsProvider()
        val mounted =
            DeviceStorage.resolve(
                roots,
                projectPath,
            )
        // A non-null mount result wins over both the workspace rule and the home rule below.
        if (mounted != null) return mounted
        val relative = projectPath.trimStart('/')
        // `/workspacefoo` fails both tests and falls through to home, while `/workspace/src/a.kt`
        // becomes workspaceRoot/src/a.kt.
        return if (projectPath == "/workspace" || projectPath.startsWith("/workspace/")) {
            // Strip the leading "workspace" segment so "/workspace" maps to workspaceRoot itself.
            File(workspaceRoot, relative.removePrefix("workspace").trimStart('/'))
        } else {
            // Yields null when the provider has no home directory.
            homeDirProvider()?.let { File(it, relative) }
        }
    }
}
