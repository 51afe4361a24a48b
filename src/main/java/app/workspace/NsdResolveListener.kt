/*
 * Handles Android NSD resolve callbacks in two ways, chosen by kind. Kind 0 turns a resolved
 * service into a DiscoveredServer and offers it to the discovery's channel (the producer of
 * NsdDiscoveryListener). Other kinds pass the port and service name to an NsdRegistrar target.
 * The target is cast for each kind, so it must match. Failures are silently ignored for kind 0
 * and logged otherwise.
 */
package app.workspace

import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import android.util.Log
import kotlinx.coroutines.channels.SendChannel
import app.runtime2.NsdRegistrar

/**
 * Resolve callbacks for discovered servers (kind 0) and for the ADB service (other kinds).
 */
class NsdResolveListener(
    val kind: Int,
    val target: Any,
) : NsdManager.ResolveListener {
    override fun onResolveFailed(info: NsdServiceInfo, errorCode: Int) {
        when (kind) {
            0 -> {
            }
            else -> {
                Log.w(
                    "AdbConnectionManager",
                    "Resolving ${info.serviceName} failed with error $errorCode",
                )
            }
        }
    }

    override fun onServiceResolved(info: NsdServiceInfo) {
        when (kind) {
            0 -> {
                val host = info.host
                // A service with no host address is dropped without a message.
                val ip = host?.hostAddress ?: return
                // "opencode-laptop" becomes "laptop", while a bare "opencode-" or a missing name
                // falls back to the IP text.
                val name = info.serviceName.orEmpty().removePrefix("opencode-").ifBlank { ip }
                (target as SendChannel<DiscoveredServer>).trySend(DiscoveredServer(name, ip, info.port))
            }
            else -> {
                // A port of zero or below is only logged, and nothing is published.
                if (info.port > 0) {
                    (target as NsdRegistrar).publishState(info.port, info.serviceName)
                } else {
                    Log.w("AdbConnectionManager", "Resolved ${info.serviceName} still has no port")
                }
            }
        }
    }
}
