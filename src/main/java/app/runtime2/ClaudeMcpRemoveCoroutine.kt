/*
 * Removes the named MCP server through the claude command line on the host, with stderr merged
 * into the output. It returns true whenever execute returns a non-null result.
 */
package app.runtime2

internal suspend fun ClaudeCodeProvider.removeClaudeMcp(name: String): Boolean {
    // Single-quote the name for the shell, escaping embedded single quotes.
    val quotedName = "'" + name.replace("'", "'\\''") + "'"
    val command = "/usr/bin/claude mcp remove $quotedName 2>&1"
    return host.execute(timeoutSeconds = 120, workingDirectory = lastSessionDirectory(), command = command) != null
}
