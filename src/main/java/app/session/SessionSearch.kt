/*
 * Fans a text search out over session references. It first sends a progress of zero out of the
 * session count, then launches one SearchTask per session in the producer scope. The match list,
 * completion counter and mutex are shared among those tasks, and each task is throttled by a
 * semaphore.
 */
package app.session

import app.session.SessionLocation
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore

/** Starts a search over the given sessions and reports its progress. */
class SessionSearch(
  private val query: String,
  private val sessions: List<RuntimeSessionRef>,
  private val cache: MessageCache,
) {
  suspend fun run(scope: ProducerScope<MessageSearchProgress>) {
    val needle = query.trim()
    // A blank query or an empty session list ends the search at once with a single 0 of 0 result.
    if (needle.isEmpty() || sessions.isEmpty()) {
      scope.send(MessageSearchProgress(emptyList(), 0, 0))
      return
    }
    val byId = cache.sessionsProvider().associateBy { it.id }
    val global = Semaphore(cache.concurrency)
    // Remote runtimes each get their own limiter; all others share the global one.
    val remoteLimiters =
      byId.values
        .filter { it.location == SessionLocation.REMOTE }
        .associateBy({ it.id }, { Semaphore(cache.concurrency) })
    val matches = ArrayList<MessageSearchHit>()
    val completed = Ref.IntRef()
    val mutex = Mutex()
    scope.send(MessageSearchProgress(emptyList(), 0, sessions.size))
    for (session in sessions) {
      val limiter = remoteLimiters[session.runtimeId] ?: global
      scope.launch {
        SessionPipelineCoroutine(limiter, cache, mutex, session, byId, needle, completed, matches, scope, sessions).run()
      }
    }
  }
}
