package app.session

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.Semaphore

/** One chat's usage load of a usage scan (LoadSessionsLambda launches one a chat): [summarizeTurns] into the scan's channel. */
internal class LoadSessionUsageLambda(
    private val limiter: Semaphore,
    private val mutex: Mutex,
    private val loader: SessionUsageLoader,
    private val ref: RuntimeSessionRef,
    private val runtime: ActiveChatSession?,
    private val results: MutableList<ChatUsage>,
    private val scope: ProducerScope<UsageProgress>,
    private val sessions: List<RuntimeSessionRef>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) =
        p1.summarizeTurns(limiter, mutex, loader, ref, runtime, results, FlowCollector(scope::send), sessions)
}
