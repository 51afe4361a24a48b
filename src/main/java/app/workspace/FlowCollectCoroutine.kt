/*
 * Collects the flow from S.d_2.d0 over a ListStateReader into a ScrollCollector, suspending until
 * collection ends or is cancelled.
 */
package app.workspace

import kotlinx.coroutines.CoroutineScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.snapshotFlow

class FlowCollectCoroutine(
    private val stateFlow: LazyListState,
    private val eventFlow: LazyListState,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        snapshotFlow(ListStateReader(stateFlow, 0)).collect(E0.ScrollCollector(10, eventFlow))
    }
}
