/*
 * The network stages of ApplicationSupplier's local-address lookup, chosen by [kind]: 0 keeps a
 * network that reaches the local area (Wi-Fi or Ethernet), 1 gives a network's link properties.
 */
package network

import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

internal class NetworkSelector(
    private val manager: ConnectivityManager,
    private val kind: Int,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        val network = p1 as Network
        return when (kind) {
            0 -> manager.getNetworkCapabilities(network)?.let {
                it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || it.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
            } ?: false
            else -> manager.getLinkProperties(network)
        }
    }
}
