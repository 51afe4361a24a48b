/*
 * Resolves how to launch the named agent's MCP server. It looks the agent up in the opencode
 * server sections of the owner's config files. If the entry has a URL, the result is a remote spec
 * with headers. Otherwise it is a command spec with environment variables. Null means no entry or
 * no usable command.
 */
package app.runtime2

import org.json.JSONArray

private class AgentConfigLoader(
    private val owner: McpConfigManager,
    private val agentName: String,
) {
    suspend fun load(): McpServerSpec? {
        // Throws IllegalArgumentException unless "opencode" is among the supported agents,
        // whatever agentName holds.
        require("opencode" in McpConfigManager.supportedAgents) {
            "agent must be one of ${McpConfigManager.agentNames.joinToString()}"
        }
        // Takes the first config file, in configFilesFor order, whose opencode section has an
        // object keyed by agentName; returns null if none does.
        val configFile = owner.configFilesFor("opencode").firstNotNullOfOrNull { file ->
            McpConfigManager.readServerSection(file, "opencode")?.optJSONObject(agentName)
        } ?: return null
        // "url" wins over "serverUrl"; an empty value counts as absent.
        val url = configFile.optString("url", "").ifEmpty { configFile.optString("serverUrl", "") }
        if (url.isNotEmpty()) {
            return McpServerSpec(
                name = agentName,
                url = url,
                headers = McpConfigManager.toStringMap(configFile.optJSONObject("headers")),
                agents = setOf("opencode"),
            )
        }
        val env = McpConfigManager.toStringMap(
            configFile.optJSONObject("environment") ?: configFile.optJSONObject("env")
        )
        // Accepts an array command or a string joined with "args", e.g. "npx" with ["-y","srv"]
        // gives [npx, -y, srv]; an empty list returns null.
        val command = when (val raw = configFile.opt("command")) {
            is JSONArray -> List(raw.length()) { raw.optString(it) }
            is String -> listOf(raw) + (
                configFile.optJSONArray("args")
                    ?.let { args -> List(args.length()) { args.optString(it) } } ?: emptyList()
            )
            else -> emptyList()
        }.ifEmpty { null }
            ?: return null
        return McpServerSpec(
            name = agentName,
            command = command,
            environment = env,
            agents = setOf("opencode"),
        )
    }
}
