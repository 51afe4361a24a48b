/*
 * Hands a refresh to the session's runtime; it holds no state.
 */
package app.runtime2

internal class HistoryRefreshWorker(
    private val store: CodexSession,
) {

    suspend fun run() {
        store.runtime.refresh()
    }

}
