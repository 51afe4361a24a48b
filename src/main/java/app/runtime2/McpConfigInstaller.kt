/*
 * Builds the config entry that registers one of the app's own MCP servers, started by the script
 * at launchPath inside the runtime, with an agent (McpConfigWriter merges it under the server's
 * name). OpenCode takes a local server whose command is a list, as McpConfigManager writes them;
 * Claude Code and Antigravity take the command and its (empty) argument list.
 */
package app.runtime2

import org.json.JSONArray
import org.json.JSONObject

class McpConfigInstaller {
    fun buildServerEntry(client: String, launchPath: String): JSONObject =
        if (client == "opencode") {
            JSONObject().put("type", "local").put("command", JSONArray(listOf(launchPath)))
        } else {
            JSONObject().put("command", launchPath).put("args", JSONArray())
        }
}
