/*
 * The "mcpServers" section of Antigravity's MCP config file (AntigravityManager.configFile):
 * load gives its entries by server name, save writes them back and keeps the file's other keys.
 * A missing or unreadable file, or a section that is not an object, reads as empty.
 */
package app.runtime2

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import java.io.File

object McpConfigStore {
    private val json = Json { prettyPrint = true }

    fun load(file: File): Map<String, JsonElement> = (readRoot(file)[SERVERS] as? JsonObject).orEmpty()

    fun save(file: File, servers: Map<String, JsonElement>) {
        val root = readRootForSave(file) + (SERVERS to JsonObject(servers))
        file.parentFile?.mkdirs()
        file.writeText(json.encodeToString(JsonObject.serializer(), JsonObject(root)) + "\n")
    }

    private fun readRoot(file: File): JsonObject =
        runCatching { json.parseToJsonElement(file.readText()) as? JsonObject }.getOrNull() ?: JsonObject(emptyMap())

    private fun readRootForSave(file: File): JsonObject {
        val text = if (file.exists()) file.readText() else ""
        if (text.isBlank()) return JsonObject(emptyMap())
        return json.parseToJsonElement(text) as? JsonObject
            ?: throw IllegalStateException("$file does not hold a JSON object")
    }

    private const val SERVERS = "mcpServers"
}

/** The config file's server entries that are objects, as the server list (McpServerLoader) reads them. */
object McpConfigReader {
    @JvmStatic
    fun read(file: File): Map<String, JsonObject> =
        McpConfigStore.load(file).mapNotNull { (name, entry) -> (entry as? JsonObject)?.let { name to it } }.toMap()
}
