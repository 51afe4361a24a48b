/*
 * The ClaudeCodeAuth operations that ask the Claude Code CLI or its files in the guest rootfs:
 * whether it is installed, its health, its skills, its MCP servers (`claude mcp list`, add,
 * logout) and the project folders under /workspace.
 */
package app.runtime2

import app.markdown.readProperties
import com.dalvaro.andcode.core.api.McpServer
import com.dalvaro.andcode.core.api.OpenCodeHealth
import com.dalvaro.andcode.core.api.OpenCodeSkill
import java.io.File

/** Installed means the rootfs is unpacked and the claude-code package is in it. */
fun ClaudeCodeAuth.checkInstalled(provider: ClaudeCodeProvider): Boolean =
    GuestRootfs.isInstalled(provider.host.settings.rootfs) && provider.host.settings.version() != null

fun ClaudeCodeAuth.health(provider: ClaudeCodeProvider): OpenCodeHealth {
    val version = provider.host.settings.version()
    return OpenCodeHealth(ok = version != null && GuestRootfs.isInstalled(provider.host.settings.rootfs), version = version.orEmpty())
}

/** Skills are folders holding a SKILL.md under the CLI's home and the last project's .claude/skills. */
fun ClaudeCodeAuth.skills(provider: ClaudeCodeProvider): List<OpenCodeSkill> =
    provider.host.configDirectories(provider.lastSessionDirectory()).flatMap { root ->
        File(root, "skills").listFiles { it.isDirectory }.orEmpty().sortedBy { it.name }.mapNotNull { folder ->
            val file = File(folder, "SKILL.md").takeIf { it.isFile } ?: return@mapNotNull null
            val properties = readProperties(file)
            OpenCodeSkill((properties["name"] as String?) ?: folder.name, properties["description"] as String?)
        }
    }.distinctBy { it.name }

/** The servers `claude mcp list` prints, one "name: target - ✓ Connected" line each. */
fun ClaudeCodeAuth.mcpServers(provider: ClaudeCodeProvider): List<McpServer> {
    val output = provider.host.runCommand(120, provider.lastSessionDirectory(), "/usr/bin/claude mcp list 2>&1") ?: return emptyList()
    return parseMcpList(output)
}

fun parseMcpList(output: String): List<McpServer> = output.lineSequence().mapNotNull { line ->
    val name = line.substringBefore(": ", "").trim().takeIf { it.isNotEmpty() && ' ' !in it } ?: return@mapNotNull null
    val rest = line.substringAfter(": ")
    val target = rest.substringBeforeLast(" - ").trim()
    val state = rest.substringAfterLast(" - ", "").lowercase()
    val status = when {
        "connected" in state && "failed" !in state -> "connected"
        "auth" in state -> "needs_auth"
        "failed" in state -> "failed"
        else -> null
    }
    val remote = Regex("""^(\S+) \((HTTP|SSE)\)$""").find(target)
    if (remote != null) McpServer(name = name, status = status, type = "remote", url = remote.groupValues[1])
    else McpServer(name = name, status = status, type = "local", command = target.split(' ').filter { it.isNotEmpty() })
}.toList()

/** Runs the `claude mcp add` line the provider built; its output, or an error when it did not finish. */
fun ClaudeCodeAuth.runAddServer(provider: ClaudeCodeProvider, commandLine: String): String =
    provider.host.runCommand(120, provider.lastSessionDirectory(), commandLine) ?: error("Could not add the MCP server")

suspend fun ClaudeCodeAuth.removeMcpAuth(provider: ClaudeCodeProvider, name: String): Boolean =
    McpLogoutRunner(provider, name).run().removed

/** The folders directly under /workspace, as guest paths. */
fun ClaudeCodeAuth.listDirectories(provider: ClaudeCodeProvider): List<String> =
    runCatching { provider.files.listFolder("/workspace") }.getOrDefault(emptyList())
        .filter { it.type == "directory" }
        .map { "/workspace/" + it.name }
