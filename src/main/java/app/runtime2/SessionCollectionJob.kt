/*
 * Looks up a session's process records, giving null rather than an empty collection.
 */
package app.runtime2

internal class SessionCollectionJob(
  private val sessionStore: SessionHolder,
  private val sessionId: String,
)  {
  suspend fun run(): Collection<ProcessRecord>? = kotlin.run {
    sessionStore.processManager.processStore
      .findBySession(sessionId)
      .ifEmpty { null }
  }
}
