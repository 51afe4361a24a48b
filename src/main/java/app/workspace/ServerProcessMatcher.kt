/*
 * Kind 0 adds a process status row and a button row to a lazy list. Any other kind tests a process
 * directory entry and returns its pid when the command line belongs to an opencode serve process
 * on the given port that also carries the prefix and marker arguments. It returns null otherwise.
 */
package app.workspace

import androidx.compose.foundation.lazy.LazyListScope
import java.io.File

internal class ServerProcessMatcher(
    private val port: String?,
    private val prefix: String,
    private val kind: Int,
    private val marker: String?,
) : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? = when (kind) {
        0 -> {
            val scope = value as LazyListScope
            if (port == null) {
                scope.item { EmptyProcessRow() }
            } else {
                scope.item { ArchiveRow(prefix, port, marker) }
            }
            scope.item { ProcessButtonRow() }
        }
        else -> {
            val entry = value as File
            // Entries whose names are not numbers are not processes and return null.
            val pid = entry.name.toLongOrNull() ?: return null
            runCatching {
                // Arguments in cmdline are NUL-separated; a read failure becomes null, and a
                // trailing NUL leaves an empty last element.
                String(File(entry, "cmdline").readBytes(), Charsets.UTF_8)
                    .split('\u0000')
            }.getOrNull()
                ?.takeIf { it.isNotEmpty() }
                ?.takeIf { parts -> parts.any { part -> part.startsWith(prefix) } }
                ?.takeIf { parts -> parts.any { part -> part.startsWith(marker!!) } }
                ?.takeIf { partsValue ->
                    val directIndex = partsValue.indexOf("/usr/local/bin/opencode")
                    // Only the first "--port" is checked. For example,
                    // ["x","/usr/local/bin/opencode","serve","--port","4096"] with port "4096"
                    // passes: the binary is at 1, "serve" at 2, "--port" at 3 and "4096" at 4.
                    directIndex >= 0 &&
                        partsValue.getOrNull(directIndex + 1) == "serve" &&
                        partsValue.indexOf("--port") > directIndex &&
                        partsValue.getOrNull(partsValue.indexOf("--port") + 1) == port
                }
                ?.let { pid }
        }
    }
}
