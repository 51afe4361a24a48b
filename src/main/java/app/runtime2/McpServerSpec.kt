/*
 * An MCP server to write into the agents' config files: a local command (with its environment)
 * or a remote url (with its headers), and the agents whose files get it.
 */
package app.runtime2

data class McpServerSpec(
    val name: String,
    val command: List<String>? = null,
    val url: String? = null,
    val environment: Map<String, String> = emptyMap(),
    val headers: Map<String, String> = emptyMap(),
    val agents: Set<String> = emptySet(),
)
