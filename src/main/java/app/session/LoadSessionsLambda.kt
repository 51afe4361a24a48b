/*
 * Turns a list of session references into a stream of usage progress. It sends one zero-progress
 * update, then launches one child coroutine per session in the producer scope. Each child gets a
 * limiter sized by the loader's limit, plus the shared mutex and result list.
 */
package app.session

import app.session.SessionLocation
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore

internal class LoadSessionsLambda(
    private val sessions: ArrayList<RuntimeSessionRef>,
    private val sessionUpserted: SessionUsageLoader,
) : suspend (ProducerScope<UsageProgress>) -> Unit {
    override suspend operator fun invoke(scope: ProducerScope<UsageProgress>) {
        // With no sessions a single 0-of-0 progress is still sent and nothing is launched.
        if (sessions.isEmpty()) {
            scope.send(UsageProgress(emptyList(), 0, 0))
            return
        }
        val active = this.sessionUpserted.source().associateBy { it.id }
        val sessionLimiter = Semaphore(this.sessionUpserted.limit)
        // Every remote runtime gets its own limiter; local runtimes share one.
        val keys = sessions
            .mapNotNull { info -> active[info.runtimeId]?.takeIf { it.kind == SessionLocation.REMOTE }?.id }
            .distinct()
        val remoteLimiters = keys.associateWith { Semaphore(this.sessionUpserted.limit) }
        val results = ArrayList<ChatUsage>()
        val mutex = Mutex()
        scope.send(UsageProgress(emptyList(), 0, sessions.size))
        for (session in sessions) {
            val client = active[session.runtimeId]
            // Sessions whose runtime is absent from the active set also use the shared limiter;
            // getValue holds for remote clients because keys came from the same lookup.
            val limiter = if (client != null && client.kind == SessionLocation.REMOTE) remoteLimiters.getValue(client.id) else sessionLimiter
            scope.launch(
                block = LoadSessionUsageLambda(limiter, mutex, this.sessionUpserted, session, client, results, scope, this.sessions),
            )
        }
    }
}
