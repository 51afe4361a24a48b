/*
 * Watches network service discovery for ADB TLS connect services and mirrors them into an
 * NsdRegistrar. A found service with a known port is published directly; otherwise it is resolved
 * first. Losing the service that matches the stored port or name clears both and steps a
 * Discovered state back to Idle. A failed discovery start records an error state and
 * drops the registrar's listener reference.
 */
package app.runtime2

import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.util.Log
import app.workspace.NsdResolveListener
import kotlinx.coroutines.flow.update

internal class AdbServiceDiscoveryListener(
    private val connectionManager: NsdRegistrar,
    private val nsdManager: NsdManager,
) : NsdManager.DiscoveryListener {
    override fun onServiceFound(serviceInfo: NsdServiceInfo) {
        // A null service type yields null rather than false, so such services are not filtered
        // out.
        if (serviceInfo.serviceType?.contains("_adb-tls-connect._tcp") == false) return

        if (serviceInfo.port > 0) {
            NsdRegistrar.publishState(connectionManager, serviceInfo.port, serviceInfo.serviceName)
            return
        }
        runCatching {
            nsdManager.resolveService(serviceInfo, NsdResolveListener(1, connectionManager))
        }.onFailure {
            Log.w("AdbConnectionManager", "Could not resolve the discovered ADB service", it)
        }
    }

    override fun onServiceLost(serviceInfo: NsdServiceInfo) {
        // A lost record is matched by port when it carries one, and by service name otherwise.
        val matches = if (serviceInfo.port > 0) {
            val currentPort = connectionManager.port
            currentPort != null && serviceInfo.port == currentPort
        } else {
            serviceInfo.serviceName == connectionManager.serviceName
        }

        if (matches) {
            connectionManager.port = null
            connectionManager.serviceName = null
            // Any state other than Discovered, such as a connection or an error, is left unchanged.
            connectionManager.stateFlow.update { if (it is Discovered) ConnectionState.Idle else it }
        }
    }

    override fun onDiscoveryStarted(serviceType: String) = Unit

    override fun onStartDiscoveryFailed(serviceType: String, errorCode: Int) {
        connectionManager.stateFlow.value = ErrorResult(connectionManager.store.discoveryErrorMessage(errorCode))
        connectionManager.discoveryListener = null
    }

    override fun onStopDiscoveryFailed(serviceType: String, errorCode: Int) = Unit

    override fun onDiscoveryStopped(serviceType: String) = Unit
}
