/*
 * Asks the codex CLI for its MCP servers as JSON and turns each entry that has a name into an
 * McpServer. An unavailable client, output with no array, or a parse failure gives an empty list
 * instead of an error.
 */
package app.runtime2

import com.dalvaro.andcode.core.api.McpServer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull

/** A string field of the object, or null ([ShellUtils.getJsonString] as an extension). */
private fun JsonObject.getJsonString(key: String): String? = ShellUtils.getJsonString(this, key)

internal suspend fun loadCodexMcpServers(client: ProcessManager): List<McpServer> {
    if (!client.isAvailable()) return emptyList()
    // Stderr is discarded, so only stdout reaches the parser.
    val output = client.runCommand("/usr/local/bin/codex mcp list --json 2>/dev/null").output
    // Text before the first '[' is skipped, so leading non-JSON output is ignored.
    val jsonStart = output.indexOf('[')
    if (jsonStart < 0) return emptyList()
    val root = runCatching {
        ShellUtils.lazyJsonSerializer.parseToJsonElement(output.substring(jsonStart))
    }.getOrNull() as? JsonArray ?: return emptyList()

    return buildList {
        for (element in root) {
            val item = element as? JsonObject ?: continue
            // Entries without a non-blank name are dropped, and every other field is optional.
            val name = item.getJsonString("name")?.takeIf { it.isNotBlank() } ?: continue
            val transport = item["transport"] as? JsonObject
            val url = transport?.getJsonString("url")?.takeIf { it.isNotBlank() }
            val command = transport?.getJsonString("command")?.takeIf { it.isNotBlank() }
            // A non-blank command builds the command line. For example, command npx with args [-y,
            // srv] gives "npx -y srv". Non-primitive args and JSON nulls are dropped.
            val localCommand = if (transport != null && command != null) {
                val args = ((transport["args"] as? JsonArray) ?: JsonArray(emptyList()))
                    .filterIsInstance<JsonPrimitive>()
                    .mapNotNull { it.contentOrNull }
                (listOf(command) + args).joinToString(separator = " ")
            } else {
                null
            }
            // A missing or non-boolean enabled value counts as enabled, and only an explicit false
            // disables.
            val enabled = (item["enabled"] as? JsonPrimitive)?.booleanOrNull
            add(
                McpServer(
                    name = name,
                    status = if (enabled == false) "disabled" else "enabled",
                    type = if (url != null) "remote" else "local",
                    command = localCommand?.let(::listOf),
                    url = url,
                    detail = item.getJsonString("disabled_reason")?.takeIf { it.isNotBlank() },
                ),
            )
        }
    }
}
