/*
 * Replaces catalog state with a fresh one for the given session, then loads it when it is
 * non-null.
 */
package app.session

import app.session.ActiveChatSession
/** Resets the catalog state to the given session and, if there is one, loads it. */
internal suspend fun SessionManager.flushSession(current: ActiveChatSession?) {
    val info = RuntimeCatalogState(runtime = current)
    uiState.value = info
    current?.let { loadSession(it) }
}
