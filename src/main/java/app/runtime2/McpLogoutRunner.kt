/*
 * Runs the CLI's MCP logout for one server and reports removal whenever runCommand returns a
 * non-null string, whatever its content.
 */
package app.runtime2

import com.dalvaro.andcode.core.api.McpAuthRemoval

class McpLogoutRunner(private val owner: ClaudeCodeProvider, private val serverName: String) {
    suspend fun run(): McpAuthRemoval {
        val serverName = serverName
        val resultStr = owner.host.runCommand(
            120L,
            ClaudeCodeProvider.lastSessionDirectory(owner),
            // The name is single-quoted for the shell.
            "/usr/bin/claude mcp logout '${serverName.replace("'", "'\\''")}' 2>&1",
        )
        return McpAuthRemoval(removed = resultStr != null)
    }
}
