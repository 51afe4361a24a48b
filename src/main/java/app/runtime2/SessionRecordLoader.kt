/*
 * Looks up a session record by id under the map's lock, unarchives it in place if needed, and
 * returns it, or null if absent.
 */
package app.runtime2

private class SessionRecordLoader(
    private val store: AntigravityProvider,
    private val sessionId: String,
) {
    fun load(): AntigravitySessionRecord? {
        val manager = store.store
        val record = synchronized(manager.records) {
            val current = manager.records[sessionId] ?: return null
            // This return exits load itself, so the save below runs only when a record was
            // unarchived.
            if (!current.archived) return current
            current.copy(archived = false).also { unarchived ->
                manager.records[sessionId] = unarchived
            }
        }
        manager.saveRecords()
        return record
    }
}
