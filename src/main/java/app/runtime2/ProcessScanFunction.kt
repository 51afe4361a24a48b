/*
 * Bundles many small single-argument operations behind one function object. The kind fixed at
 * construction selects the branch that invoke runs. Each branch casts the untyped input to the
 * type it expects, so a mismatched input throws ClassCastException. Branches cover JSON builder
 * settings, reading and killing /proc processes, spotting orphaned MCP server processes, project
 * and path filters, hex formatting of bytes, and parsing tab-separated change lines.
 */
package app.runtime2

import com.dalvaro.andcode.core.api.OpenCodeProject
import com.dalvaro.andcode.core.api.ProtocolDetectingOpenCodeApi
import com.dalvaro.andcode.data.connection.ConnectionProfile
import connection.ProfileConnection
import kotlinx.serialization.json.JsonBuilder
import java.io.File

class ProcessScanFunction(
    val kind: Int
) : (Any?) -> Any? {

    override fun invoke(
        input: Any?
    ): Any? {

        // Any kind not listed below falls to the final else, which behaves like kind 15.
        return when (kind) {
            0 -> {
                // The JSON-builder kinds differ only in which flags they set: 0, 10, 14 and 24 set
                // ignoreUnknownKeys and isLenient, 2 sets only ignoreUnknownKeys, and the rest
                // also enable encodeDefaults; all return Unit.
                val builder = input as JsonBuilder
                builder.ignoreUnknownKeys = true
                builder.isLenient = true

                Unit
            }
            1 -> {
                val builder = input as JsonBuilder
                builder.ignoreUnknownKeys = true
                builder.isLenient = true
                builder.encodeDefaults = true

                Unit
            }
            2 -> {
                val builder = input as JsonBuilder
                builder.ignoreUnknownKeys = true

                Unit
            }
            3 -> {
                val builder = input as JsonBuilder
                builder.ignoreUnknownKeys = true
                builder.isLenient = true
                builder.encodeDefaults = true

                Unit
            }
            4 -> {
                val path = input as java.nio.file.Path

                path.toString()
            }
            5 -> {
                val profile = input as ConnectionProfile

                // Pairs the profile with an API client built from that same profile.
                ProfileConnection(
                    profile = profile,
                    api = ProtocolDetectingOpenCodeApi(profile)
                )
            }
            6 -> {
                val builder = input as JsonBuilder
                builder.ignoreUnknownKeys = true
                builder.isLenient = true
                builder.encodeDefaults = true

                Unit
            }
            7 -> {
                val file = input as java.io.File

                // True only for regular files with a log extension in any case, so "APP.LOG"
                // passes while a directory named "x.log" does not.
                file.isFile &&
                    file.extension.equals(other = "log", ignoreCase = true)
            }
            8 -> {
                val builder = input as JsonBuilder
                builder.ignoreUnknownKeys = true
                builder.isLenient = true
                builder.encodeDefaults = true

                Unit
            }
            9 -> {
                val builder = input as JsonBuilder
                builder.ignoreUnknownKeys = true
                builder.isLenient = true
                builder.encodeDefaults = true

                Unit
            }
            10 -> {
                val builder = input as JsonBuilder
                builder.ignoreUnknownKeys = true
                builder.isLenient = true

                Unit
            }
            11 -> {
                val pid = input as Long

                // Yields the raw status text, or null if the process has exited or the file cannot
                // be read.
                runCatching {
                    java.io.File(
                        "/proc/$pid/status"
                    ).readText()
                }.getOrNull()
            }
            12 -> {
                val pid = input as Long

                // The Long pid is narrowed to Int because the Android kill call takes an Int.
                android.os.Process.killProcess(pid.toInt())

                Unit
            }
            // Normalises a boxed pid to Long: 42 as Int becomes 42L, and any other type gives
            // null.
            13 -> when (input) {
                is Long -> input
                is Int -> input.toLong()
                else -> null
            }
            14 -> {
                val builder = input as JsonBuilder
                builder.ignoreUnknownKeys = true
                builder.isLenient = true

                Unit
            }
            15 -> {
                val output = input as OpenCodeProject

                output.id == "global"
            }
            16 -> {
                val project = input as OpenCodeProject

                project.worktree
            }
            17 -> {
                val text = input as String

                // Rejects empty or whitespace-only paths and the bare root "/".
                text.isNotBlank() && text != "/"
            }
            18 -> {
                val builder = input as JsonBuilder
                builder.ignoreUnknownKeys = true
                builder.isLenient = true
                builder.encodeDefaults = true

                Unit
            }
            19 -> {
                // Renders the byte as two lowercase hex digits; negative bytes come out unsigned,
                // so -1 gives "ff" and 10 gives "0a".
                val value = input as Byte

                "%02x".format(value)
            }
            20 -> {
                val pid = input as Long
                val procRoot = java.io.File("/proc")

                // Child lookup is left to listChildPids, searching under the real /proc root.
                listChildPids(
                    procRoot = procRoot,
                    parentPid = pid
                )
            }
            21 -> {
                val procDir = input as java.io.File
                val pid = procDir.name.toLongOrNull()
                // Skips /proc entries whose names are not numbers, and skips pid 1 itself.
                if (pid == null || pid == 1L) {
                    null
                } else {
                    val status = runCatching { java.io.File(procDir, "status").readText() }.getOrNull()
                    // Keeps only processes whose parsed parent pid is 1, meaning orphans adopted
                    // by init; an unreadable status also drops the process.
                    if (status == null || parsePpid(status) != 1L) {
                        null
                    } else run {
                        // cmdline holds NUL-separated arguments; empty pieces, such as the
                        // trailing one, are dropped.
                        val args = runCatching {
                            java.io.File(procDir, "cmdline")
                                .readBytes()
                                .toString(Charsets.UTF_8)
                                .split('\u0000')
                                .filter { it.isNotEmpty() }
                        }.getOrNull() ?: return@run null
                        val executable = args.firstOrNull() ?: return@run null
                        val basename = executable.substringAfterLast('/', executable)
                        val tail = args.drop(1)
                        // Decide from the executable and its arguments whether this is an MCP server process
                        val eligible = when {
                            ProcessTreeUtil.launcherPattern.matches(basename) -> tail.any { arg ->
                                !arg.startsWith("-") &&
                                    arg !in ProcessTreeUtil.runnerSubcommands &&
                                    arg.trimEnd('/').substringAfterLast('/').endsWith("-mcp")
                            }
                            ProcessTreeUtil.interpreterPattern.matches(basename) -> {
                                // The -m case wins only when it comes before the first non-flag
                                // argument: for tail ["-u", "-m", "foo_mcp"], moduleIndex 1 is
                                // less than scriptIndex 2, and "foo_mcp" ends with "_mcp", so the
                                // process qualifies.
                                val moduleIndex = tail.indexOf("-m")
                                val scriptIndex = tail.indexOfFirst { !it.startsWith("-") }
                                when {
                                    moduleIndex >= 0 && (scriptIndex < 0 || moduleIndex < scriptIndex) ->
                                        tail.getOrNull(moduleIndex + 1)?.endsWith("_mcp") == true
                                    // Otherwise the script's last path segment decides:
                                    // "srv/run-mcp/" trims to "run-mcp" and qualifies, as does
                                    // ["app.py", "mcp"].
                                    scriptIndex < 0 -> false
                                    else -> tail[scriptIndex]
                                        .trimEnd('/')
                                        .substringAfterLast('/')
                                        .endsWith("-mcp") ||
                                        tail.getOrNull(scriptIndex + 1) == "mcp"
                                }
                            }
                            else -> basename.endsWith("-mcp") || tail.firstOrNull() == "mcp"
                        }
                        // Returns the pid only for MCP-like processes and null otherwise, so
                        // callers can mapNotNull over /proc.
                        pid.takeIf { eligible }
                    }
                }
            }
            22 -> {
                val value = input as Byte

                "%02x".format(value)
            }
            23 -> {
                // Only the first element of the pair, a File, is checked for existence; the second
                // is ignored.
                val (expected, _) = input as Pair<*, *>

                (expected as File).exists()
            }
            24 -> {
                val builder = input as JsonBuilder
                builder.ignoreUnknownKeys = true
                builder.isLenient = true

                Unit
            }
            25 -> {
                val builder = input as JsonBuilder
                builder.ignoreUnknownKeys = true
                builder.isLenient = true
                builder.encodeDefaults = true

                Unit
            }
            26 -> {
                input as Float

                Unit
            }
            27 -> {
                val text = input as String

                text.length > 3
            }
            28 -> {
                val line = input as String
                // Needs at least three tab columns. For "5\t2\tsrc/{a => b}", the braced part is
                // replaced by its text after " => ", giving ("src/b", (5, 2)). Non-numeric counts such as
                // "-" become 0, and a path without " => " is kept whole.
                val columns = line.split('\t')
                if (columns.size < 3) {
                    null
                } else {
                    val path = columns[2]
                    val open = path.indexOf('{')
                    val close = path.indexOf('}', open + 1)
                    val destination = if (open >= 0 && close > open && path.substring(open, close).contains(" => ")) {
                        (path.substring(0, open) +
                            path.substring(open + 1, close).substringAfter(" => ") +
                            path.substring(close + 1))
                            .replace("//", "/")
                            .trim('"')
                    } else {
                        path
                            .substringAfter(" => ")
                            .trim('"', '{', '}')
                    }
                    if (destination.isEmpty()) null else Pair(
                        destination,
                        Pair(
                            columns[0].toIntOrNull() ?: 0,
                            columns[1].toIntOrNull() ?: 0
                        )
                    )
                }
            }
            else -> {
                (input as OpenCodeProject).id == "global"
            }
        }
    }
}
