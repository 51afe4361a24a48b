/*
 * Receives NsdManager discovery callbacks and starts a resolve, with the producer handed to the
 * resolve listener, for each found service whose name passes filter. A failed start closes the
 * producer, and the other callbacks do nothing.
 */
package app.workspace

import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import app.net.NsdHolder
import app.workspace.NsdResolveListener as ResolveListener
import kotlinx.coroutines.channels.ProducerScope

class NsdDiscoveryListener(
    val producer: ProducerScope<*>,
    val filter: (String) -> Boolean,
    val nsdHolder: NsdHolder,
) : NsdManager.DiscoveryListener {
    override fun onDiscoveryStarted(serviceType: String) {
    }

    override fun onDiscoveryStopped(serviceType: String) {
    }

    override fun onServiceFound(serviceInfo: NsdServiceInfo) {
        val serviceName = serviceInfo.serviceName
        // A null service name is checked as an empty string.
        if (!filter(serviceName ?: "")) {
            return
        }
        val resolveListener = ResolveListener(0, producer)
        // A resolve that throws is dropped by runCatching, so the exception never leaves this
        // callback.
        runCatching {
            (nsdHolder.nsd as NsdManager).resolveService(serviceInfo, resolveListener)
        }
    }

    override fun onServiceLost(serviceInfo: NsdServiceInfo) {
    }

    override fun onStartDiscoveryFailed(serviceType: String, errorCode: Int) {
        producer.close()
    }

    override fun onStopDiscoveryFailed(serviceType: String, errorCode: Int) {
    }
}
