/*
 * The workspace path helpers of AppUtilsKt, moved here so the files that resolve workspace and
 * device storage paths build without the rest of AppUtilsKt.
 */
package app.chat

import app.storage.StorageRoots as DeviceStorage
import app.storage.matchStorageRoot
import app.storage.resolveStoragePath
import java.io.File

/**
 * Container-side mount point that buildProotCommand binds the host workspace onto. The path
 * helpers compare against this exact form, with no trailing slash.
 */
internal const val WORKSPACE_ROOT = "/workspace"

/**
 * Branch order matters: the exact root maps to the host workspace, then paths under the root, then
 * device storage roots, then localStorage. "/workspace/./src//a.kt" normalizes to
 * "/workspace/src/a.kt" and resolves to workspaceHostDir/src/a.kt. "/workspace/../x" keeps its
 * "..", counts as a workspace path, and is rejected by resolveSafeChild.
 */
internal fun resolveWorkspacePath(
    localStorage: File?,
    workspaceHostDir: File,
    path: String,
    deviceStorage: DeviceStorage,
): File? {
    val normalizedPath = normalizePath(path)
    return when {
        normalizedPath == WORKSPACE_ROOT -> workspaceHostDir
        isWorkspacePath(normalizedPath) -> {
            resolveSafeChild(workspaceHostDir, normalizedPath.removePrefix(WORKSPACE_ROOT).trimStart('/'))
        }
        matchStorageRoot(normalizedPath) != null -> resolveStoragePath(deviceStorage, normalizedPath)
        // With no local storage, any path that matches neither the workspace nor a storage root
        // has no host location.
        localStorage == null -> null
        else -> {
            val relative = normalizedPath.trimStart('/')
            // Only "/" leaves an empty relative part. It is returned directly because
            // resolveSafeChild rejects the root itself.
            if (relative.isEmpty()) localStorage.absoluteFile.normalize()
            else resolveSafeChild(localStorage, relative)
        }
    }
}

/**
 * True only strictly below the root. "/workspace" itself is false, and so is "/workspaces/x",
 * because the prefix includes the slash.
 */
internal fun isWorkspacePath(path: String): Boolean {
    val normalizedPath = normalizePath(path)
    return normalizedPath != WORKSPACE_ROOT && normalizedPath.startsWith("$WORKSPACE_ROOT/")
}

/**
 * Drops empty and "." segments but keeps "..", and always returns a leading slash with no trailing
 * one. "a//b/./c/" gives "/a/b/c", and "" or "///" gives "/". Relative input therefore becomes
 * absolute.
 */
internal fun normalizePath(path: String): String {
    val parts = path.split('/').filter { it.isNotEmpty() && it != "." }
    return if (parts.isEmpty()) "/" else "/${parts.joinToString("/")}"
}

internal fun listAccessiblePaths(mounts: DeviceStorage): List<String> {
    // Gives "workspace". The blank-name fallbacks only apply to a root such as "/".
    val workspaceName = WORKSPACE_ROOT.trimEnd('/').substringAfterLast('/')
    val rootPaths = listOf(if (!workspaceName.isBlank()) workspaceName else WORKSPACE_ROOT)
    val optionalPaths = buildList {
        // Storage entries appear only when the matching mount is present. Both present gives
        // ["workspace", "sdcard", "storage"].
        if (mounts.sdcardMount != null) add("/sdcard")
        if (mounts.storageMount != null) add("/storage")
    }
    // Show each mount by its last path segment
    return rootPaths + optionalPaths.map { path ->
        val name = path.trimEnd('/').substringAfterLast('/')
        if (!name.isBlank()) name else path
    }
}

/**
 * Normalizes the base first, then the joined result. "/a/" with "b/./c" gives "/a/b/c", an empty
 * name gives the base unchanged, and ".." segments are kept.
 */
internal fun joinPath(path: String, name: String): String = normalizePath(normalizePath(path) + "/" + name)

/**
 * Makes both paths absolute and normalized, collapsing "..", then accepts only paths strictly
 * under the root. With root /data/ws, "a/../../etc" resolves to /data/etc and returns null. The
 * root itself also returns null.
 */
internal fun resolveSafeChild(
    root: File,
    childPath: String,
): File? {
    val normalizedRoot: File = root.absoluteFile.normalize()
    val resolved: File = File(normalizedRoot, childPath).absoluteFile.normalize()
    val resolvedPath: String = resolved.path
    // Appending the separator rejects a sibling like /data/ws2, which a bare prefix test on
    // /data/ws would accept.
    return if (resolvedPath.startsWith(normalizedRoot.path + File.separator)) resolved else null
}

@JvmName("normalizedPath")
internal fun String.normalizePath(): String = normalizePath(this)

@JvmName("joinedPath")
internal fun String.joinPath(name: String): String = joinPath(this, name)
