/*
 * Starts DNS-SD discovery of serviceType with a listener that feeds the producer, then suspends in
 * awaitClose until the channel closes, at which point StopDiscovery runs.
 */
package app.workspace

import android.net.nsd.NsdManager
import app.net.NsdHolder
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose

class ServiceDiscoveryCoroutine(
    private val onResult: (String) -> Boolean,
    private val nsdManager: NsdHolder,
    private val serviceType: String,
) : suspend (ProducerScope<*>) -> Unit {
    override suspend fun invoke(producer: ProducerScope<*>) {
        val listener = NsdDiscoveryListener(producer, onResult, nsdManager)
        runCatching {
            (nsdManager.nsd as NsdManager).discoverServices(serviceType, NsdManager.PROTOCOL_DNS_SD, listener)
        }.onFailure {
            producer.close()
        }
        producer.awaitClose(StopDiscovery(producer, nsdManager, listener))
    }
}

/** The discovery's stop, run when the producer closes: TaskDispatcher kind 4 (stopServiceDiscovery, failures ignored). */
internal fun StopDiscovery(scope: ProducerScope<*>, nsd: NsdHolder, listener: NsdDiscoveryListener): () -> Unit =
    { TaskDispatcher(scope, nsd, listener)() }
