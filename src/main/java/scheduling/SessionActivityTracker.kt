package scheduling

import android.os.SystemClock

/** The last time (elapsedRealtime) that one scheduled session showed activity. */
class SessionActivityTracker {
    @Volatile
    var lastActivityAt: Long = SystemClock.elapsedRealtime()
}

/** How a scheduled session's run ended. */
sealed interface SessionOutcome

/** The session went idle: its turn is done. */
object SessionFinished : SessionOutcome

/** The session reported an error ([isAbort] when it was stopped), or showed no activity for too long. */
data class SessionFailed(val message: String?, val isAbort: Boolean) : SessionOutcome

/** Thrown out of the event watcher to end its collection with [outcome]. */
class SessionStop(val outcome: SessionOutcome) : RuntimeException(null, null, false, false)

/** The select clauses of [channelPairCollect]: either result is handed on as it is. */
internal class FirstResultHandler(arity: Int, completion: Any?) : suspend (Any?) -> Any? {
    override suspend fun invoke(result: Any?): Any? = result
}

internal class SecondResultHandler(arity: Int, completion: Any?) : suspend (Any?) -> Any? {
    override suspend fun invoke(result: Any?): Any? = result
}

/**
 * loadAppSettings' test of the runtime's state: a state the runtime settled in (ready, or up
 * with an error, or failed), not one on its way (starting, stopping) or stopped.
 */
internal class RuntimeStatePredicate(arity: Int, completion: Any?) : suspend (app.runtime.RuntimeStatus) -> Boolean {
    override suspend fun invoke(state: app.runtime.RuntimeStatus): Boolean =
        state is app.runtime.RuntimeReadyEvent || state is app.runtime.RuntimeErrorEvent || state is app.runtime.RuntimeFailedEvent
}
