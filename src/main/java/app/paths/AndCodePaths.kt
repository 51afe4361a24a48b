/*
 * Path helpers under the names the settings actions use, over the workspace path rules of
 * app.chat (WorkspacePaths.kt): the container's /workspace mount and its host folder.
 */
package app.paths

import app.chat.WORKSPACE_ROOT
import app.chat.isWorkspacePath
import app.chat.normalizePath
import app.chat.resolveSafeChild
import java.io.File

/** True for /workspace itself and any path under it. */
fun String.isAndCodeLocalPath(): Boolean = normalizePath(this) == WORKSPACE_ROOT || isWorkspacePath(this)

/** The path in the container's normalized form ("/workspace/./a//b" gives "/workspace/a/b"). */
fun String.toAndCodeContainerPath(): String = normalizePath(this)

/** [subpath] under this host folder, or null when it would leave it. */
fun File.toLocalPath(subpath: String): File? = resolveSafeChild(this, subpath)

fun joinPath(path: String, name: String): String = app.chat.joinPath(path, name)
