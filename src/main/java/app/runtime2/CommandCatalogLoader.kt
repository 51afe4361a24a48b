/*
 * Builds the Claude Code slash-command list from Markdown files up to four levels under each
 * config root's commands folder. Each file's description property becomes the command description.
 * Host session ids are then appended, named by their last path segment, but only when that name is
 * not already taken by a file command.
 */
package app.runtime2

import app.markdown.readProperties
import com.dalvaro.andcode.core.api.OpenCodeCommand
import java.io.File

internal suspend fun ClaudeCodeProvider.loadCommands(): List<OpenCodeCommand> {
        val roots = host.configDirectories(lastSessionDirectory())
        val commandFiles = roots.flatMap { root ->
            File(root, "commands")
                .walkTopDown()
                .maxDepth(4)
                .filter { it.isFile && it.extension == "md" }
                .toList()
                .map { root to it }
        }
        val result = commandFiles
            .map { (root, file) ->
                val name = file.relativeTo(File(root, "commands"))
                    .path
                    .removeSuffix(".md")
                    .replace(File.separatorChar, ':')
                OpenCodeCommand(
                    name = name,
                    description = readProperties(file)["description"] as String?,
                )
            }
            .distinctBy { it.name }
            .sortedBy { it.name }
        val knownCommandNames = result.map { it.name }.toSet()
        // sessionIds is read while holding the host's lock.
        val sessionCommands = synchronized(host) { host.sessionIds.keys.toList() }
            .filter { it.substringAfterLast('/') !in knownCommandNames }
            .map { OpenCodeCommand(it.substringAfterLast('/')) }
        return result + sessionCommands
    }
