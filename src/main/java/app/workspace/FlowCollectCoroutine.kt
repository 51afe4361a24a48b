/*
 * Collects the flow from S.d_2.d0 over a ListStateReader into a ScrollCollector, suspending until
 * collection ends or is cancelled.
 */
package app.workspace

import kotlinx.coroutines.CoroutineScope

class FlowCollectCoroutine(
    private val stateFlow: z.t_2,
    private val eventFlow: z.t_2,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        S.d_2.d0(ListStateReader(stateFlow, 0)).collect(E0.ScrollCollector(10, eventFlow))
    }
}
