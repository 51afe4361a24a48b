/*
 * Opens a session that was queued in shared state. Once both the queued id/title pair and an
 * active chat session exist, it looks up the session's directory in the workspace store, passes
 * all three to the view model and clears the queue.
 */
package app.chat2

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.dalvaro.andcode.AndCodeApplication
import app.chat.ChatViewModel
import app.session.ActiveChatSession
import kotlinx.coroutines.CoroutineScope

class OpenSessionJob(
    private val application: AndCodeApplication,
    private val viewModel: ChatViewModel,
    private val pending: MutableState<Pair<String, String>?>,
    private val activeSession: State<ActiveChatSession?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val (sessionId, title) = pending.value ?: return
        activeSession.value ?: return
        val workspace = application.sessionManager
        // The directory is null when the id is not in the store's current list, and selectSession
        // still runs with that null.
        val directory = workspace.sessionEntriesFlow.value.firstOrNull { it.session.id == sessionId }?.session?.directory
        viewModel.selectSession(sessionId, title, directory = directory)
        // The queue is cleared only after selection, so an early return leaves the request in
        // place for the next run.
        pending.value = null
    }
}
