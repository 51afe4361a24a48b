/*
 * Fetches one item by id through the session's runtime.
 */
package app.runtime2

suspend fun fetchJob(app: CodexSession, id: String) = app.runtime.fetch(id)
