/*
 * Merges one server entry into a client's parsed JSON config, editing the root in place and
 * serving as a function over it. The entry comes from installer.buildServerEntry and is keyed by
 * serverName under "mcp" or "mcpServers". Reusing the existing section keeps other servers, while
 * a same-named entry is replaced.
 */
package app.runtime2

import org.json.JSONObject

// kind selects the client config: 0 = opencode, 1 = claude, otherwise antigravity.
class McpConfigWriter(
    private val serverName: String,
    private val installer: McpConfigInstaller,
    private val launchPath: String,
    private val kind: Int,
) : (JSONObject) -> Unit {
    override fun invoke(root: JSONObject) {
        when (kind) {
            0 -> {
                // optJSONObject yields null when the key is absent or not an object, so a fresh
                // section is used.
                val servers = root.optJSONObject("mcp") ?: JSONObject()
                servers.put(serverName, installer.buildServerEntry("opencode", launchPath))
                root.put("mcp", servers)
            }
            1 -> {
                val servers = root.optJSONObject("mcpServers") ?: JSONObject()
                servers.put(serverName, installer.buildServerEntry("claude", launchPath))
                root.put("mcpServers", servers)
            }
            else -> {
                val servers = root.optJSONObject("mcpServers") ?: JSONObject()
                servers.put(serverName, installer.buildServerEntry("antigravity", launchPath))
                root.put("mcpServers", servers)
            }
        }
    }
}
