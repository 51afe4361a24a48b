/*
 * Removes a named MCP server through a CLI call and throws when the exit code is non-zero.
 */
package app.runtime2

class McpServerRemover(private val runner: ProcessManager, private val name: String) {
    fun remove() {
        val result = runner.run("/usr/local/bin/codex mcp remove ${ShellUtils.shellQuote(name)} 2>&1")
        check(result.exitCode == 0) { result.output.trim().ifBlank { "codex mcp remove failed" } }
    }
}
