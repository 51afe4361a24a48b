/*
 * Adds and removes MCP server entries in the JSON config files of three agents, one file per agent
 * under each directory that homeDirsProvider returns. addServer validates the spec and collects
 * every target file. It checks that all of them parse before writing any, then puts an entry into
 * each file's server section through updateJsonFile. removeServer rewrites only the files whose
 * server section already holds the name, and it returns how many files changed. Each write goes
 * through a temporary sibling file that is then renamed over the target.
 */
package app.runtime2

import java.io.File
import org.json.JSONArray
import org.json.JSONObject

class McpConfigManager(private val homeDirsProvider: () -> Iterable<File>) : McpServerRegistry {
    fun addServer(spec: McpServerSpec) {
        require(serverNamePattern.matches(spec.name)) {
            "name must be 1-64 letters, digits, '-' or '_'"
        }
        require(spec.name !in builtInServerNames) {
            "${spec.name} is a built-in AndCode server and cannot be replaced"
        }
        // Passes only when exactly one of command and url is set; both null or both set fails.
        require((spec.command == null) != (spec.url == null)) {
            "provide exactly one of command (local server) or url (remote server)"
        }
        spec.command?.let { args ->
            require(args.isNotEmpty() && args.all(String::isNotBlank)) {
                "command must be a non-empty list of non-blank arguments"
            }
        }
        spec.url?.let { url ->
            require(url.startsWith("http://") || url.startsWith("https://")) { "url must be http(s)" }
        }
        require(spec.agents.isNotEmpty() && spec.agents.all(agentNameSet::contains)) {
            "agents must be a subset of ${agentNames.joinToString()}"
        }
        // Targets follow agentNames order, not spec.agents order; two home dirs and two agents
        // yield four (agent, file) pairs.
        val targets = agentNames.filter(spec.agents::contains).flatMap { agent ->
            configFilesFor(agent).map { agent to it }
        }
        // Validate every target file before modifying any of them.
        targets.forEach { (_, file) -> readJsonOrEmpty(file) }
        targets.forEach { (agent, file) ->
            updateJsonFile(file) { document ->
                val servers = document.optJSONObject(serversKey(agent)) ?: JSONObject().also {
                    document.put(serversKey(agent), it)
                }
                val entry = JSONObject()
                if (spec.command != null) {
                    entry.put("type", "local").put("command", JSONArray(spec.command))
                    if (spec.environment.isNotEmpty()) {
                        entry.put("environment", JSONObject(spec.environment))
                    }
                } else {
                    entry.put("type", "remote").put("url", spec.url)
                    if (spec.headers.isNotEmpty()) entry.put("headers", JSONObject(spec.headers))
                }
                // put replaces any entry with the same name, so adding an existing name updates
                // it.
                servers.put(spec.name, entry)
            }
        }
    }

    fun removeServer(name: String, agents: Set<String>): Int {
        require(name !in builtInServerNames) { "$name is a built-in AndCode server and cannot be removed" }
        require(agents.isNotEmpty() && agents.all(agentNameSet::contains)) {
            "agents must be a subset of ${agentNames.joinToString()}"
        }
        var removed = 0
        agentNames.filter(agents::contains).forEach { agent ->
            configFilesFor(agent).forEach { file ->
                val servers = readServerSection(file, agent) ?: return@forEach
                if (servers.has(name)) {
                    updateJsonFile(file) { document ->
                        document.optJSONObject(serversKey(agent))?.remove(name)
                    }
                    // Counts files, not agents: a name found under two home dirs for one agent
                    // adds 2.
                    removed++
                }
            }
        }
        return removed
    }

    /**
     * getValue throws for an unknown agent, so callers check agent names first.
     */
    fun configFilesFor(agent: String) = homeDirsProvider().map { File(it, agentConfigPaths.getValue(agent)) }

    companion object {
        val agentNames = listOf("opencode", "claude", "antigravity")
        val agentNameSet = agentNames.toSet()
        val builtInServerNames = setOf(
            "and-code-android",
            "and-code-browser",
            "and-code-schedule",
            "and-code-settings",
        )
        val serverNamePattern = Regex("[A-Za-z0-9_-]{1,64}")
        val agentConfigPaths = mapOf(
            "opencode" to "root/.config/opencode/opencode.json",
            "claude" to "root/.claude.json",
            "antigravity" to "root/.gemini/config/mcp_config.json",
        )

        /**
         * opencode keeps its servers under "mcp"; the other agents use "mcpServers".
         */
        fun serversKey(agent: String) = if (agent == "opencode") "mcp" else "mcpServers"

        fun updateJsonFile(file: File, update: (JSONObject) -> Unit) {
            file.parentFile?.mkdirs()
            val document = readJsonOrEmpty(file)
            update(document)
            val temporary = File(file.parentFile, "${file.name}.tmp")
            temporary.writeText("${document.toString(2)}\n")
            // If the rename fails, the content is copied over the target and the temporary file is
            // deleted.
            if (!temporary.renameTo(file)) {
                file.writeText(temporary.readText())
                temporary.delete()
            }
        }

        fun readJsonOrEmpty(file: File): JSONObject {
            if (!file.isFile) return JSONObject()
            return runCatching { JSONObject(file.readText()) }
                .getOrNull() ?: error("${file.name} is not valid JSON; fix it before changing MCP servers")
        }

        fun readServerSection(file: File, agent: String): JSONObject? {
            if (!file.isFile) return null
            return runCatching { JSONObject(file.readText()) }
                .getOrNull()?.optJSONObject(serversKey(agent))
        }

        /**
         * A null receiver gives an empty map; each value is read with optString.
         */
        fun JSONObject?.toStringMap(): Map<String, String> = this?.let { json ->
            json.keys().asSequence().associateWith { key -> json.optString(key) }
        } ?: emptyMap()

        // The names AgentConfigLoader calls these by
        val supportedAgents get() = agentNameSet

        @JvmName("toStringMapOf")
        fun toStringMap(json: JSONObject?): Map<String, String> = json.toStringMap()
    }
}
