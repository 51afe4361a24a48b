/*
 * Keeps a shared set of in-flight request ids and launches one handler coroutine per new id on the
 * given scope (UpdateStateWithRetry); its id leaves the set once the hooks have run.
 */
package app.chat2

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * Tracks which request ids are in flight and resolves each of them once on [scope].
 */
class PendingRequests(
    private val scope: CoroutineScope,
    internal val handler: suspend (SessionAction) -> Boolean,
    internal val onSuccess: suspend (String, SessionAction) -> Unit,
    internal val onFailure: suspend (String, SessionAction, Throwable) -> Unit,
) {

    internal val idsState = MutableStateFlow<Set<String>>(emptySet())
    val ids = idsState.asStateFlow()

    /**
     * Marks [id] as pending and resolves it with [callback]. An id that is already pending is ignored, so the same
     * request is not resolved twice.
     */
    fun submit(id: String, callback: SessionAction) {
        val current = idsState.value
        if (current.contains(id)) {
            return
        }
        idsState.update { ids -> ids + id }
        // UpdateStateWithRetry resolves it: a handler answering true ends it, else onSuccess runs.
        scope.launch { UpdateStateWithRetry(this@PendingRequests, callback, id)() }
    }

}

/** The in-flight request ids under the name the session list reads them by (TaskDispatcher kind 15). */
typealias ChatListState = PendingRequests
