/*
 * Pipes every event from the hub's current connection API into the collector, suspending until
 * that flow ends.
 */
package app.runtime2

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

class EventForwarder(
    private val owner: ProviderHub
) {
    suspend fun forward(
        collector: FlowCollector<Any?>
    ) {
        collector.emitAll(
            owner.connection()
                .api
                .events()
        )
    }
}
