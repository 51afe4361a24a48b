/*
 * Re-reads every runtime's sessions in parallel and atomically replaces the shared reference list,
 * sorted by SessionComparator; runtimes that throw keep their earlier references.
 */
package app.session

import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.update

/** Refreshes the session references of all runtimes. */
class SessionSyncJob(private val manager: SessionManager) {
  suspend fun run() {
    val runtimes = manager.stateHolder.runtimes.value
    val results =
      coroutineScope {
        // runCatching inside each async turns one runtime's exception into a failed Result, so it
        // never cancels the other queries in coroutineScope.
        runtimes.map { runtime -> async { runtime to runCatching { runtime.listSessions(null) } } }.awaitAll()
      }
    manager.sessionRefs.update { current ->
      // A runtime that failed to answer keeps the references it had before.
      val byRuntime = current.groupBy { it.runtimeId }
      results.flatMap { (runtime, result) ->
        result.fold(
          onSuccess = { sessions -> sessions.map { RuntimeSessionRef(runtime.id, runtime.agent, it) } },
          onFailure = { byRuntime[runtime.id] ?: emptyList() },
        )
      }.sortedWith(SessionComparator(2))
    }
  }
}
