/*
 * Runs an update on a chat session's runtime, then removes the session from the tab's selection
 * whatever the outcome.
 */
package app.inbox

import app.session.ActiveChatSession
import kotlinx.coroutines.flow.update

internal suspend fun ChatViewModel.sessionUpdateJob(
    targetRuntimeName: String?,
    update: suspend (ActiveChatSession) -> Unit,
    tab: TimeRange,
    sessionId: String,
) {
    val result = runCatching {
        // A named runtime must still exist; with no name, the current selection is used, and a
        // failed lookup becomes a failure result instead of throwing.
        val session = targetRuntimeName
            ?.let { name -> runtimeManager.findRuntime(name) ?: error("Runtime $name is gone") }
            ?: (runtimeManager.selectedRuntime.value ?: error("No runtime is selected"))
        update(session)
    }
    // The session always leaves the tab's selection; a failure records the tab and, for replies, the session.
    uiState.update { state ->
        val failed = result.isFailure
        state.withSelection(tab, state.selectSet(tab) - sessionId)
            .copy(
                failure = if (failed) tab else state.failure,
                failedReplyIds = if (failed && tab == TimeRange.REPLY) state.failedReplyIds + sessionId else state.failedReplyIds,
            )
    }
}
