/*
 * Marks a session record as completed with a timestamp, making the change while holding the
 * records map's lock. The registry is then persisted after the lock is released.
 */
package app.runtime2

suspend fun markRecordCompleted(
    store: AntigravityManager,
    sessionId: String,
): AntigravitySessionRecord? {
    val registry = store
    val updated =
        synchronized(registry.records) {
            // For an unknown session id, the function returns null directly and nothing is
            // persisted.
            val record = registry.records[sessionId] ?: return null
            // An already completed record is returned unchanged, which keeps its original
            // completedAt and skips persisting.
            if (record.completed) return record
            val completedRecord = record.copy(completed = true, completedAt = System.currentTimeMillis())
            registry.records[sessionId] = completedRecord
            completedRecord
        }
    // Persisting runs outside the synchronized block, so the lock is not held during the write.
    registry.saveRecords()
    return updated
}
