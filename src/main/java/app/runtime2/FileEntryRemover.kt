/*
 * Deletes one named entry from the MCP config file. It returns false when there is no config file
 * or no such entry, and saves only after an actual removal.
 */
package app.runtime2

internal class FileEntryRemover(
    private val store: AntigravityProvider,
    private val entryName: String,
) {
    suspend fun run(): Boolean {
        val file = store.store.configFile() ?: return false
        val map = McpConfigStore.load(file).toMutableMap()
        val removed = map.remove(entryName) != null
        if (removed) {
            McpConfigStore.save(file, map)
        }
        return removed
    }
}
