/*
 * Feeds NsdResolveListener resolved and failed services by hand and reads what lands on its
 * channel. It then drives NsdDiscoveryListener and ServiceDiscoveryCoroutine inside produce blocks
 * to check that a failed start closes the flow with nothing in it. The produce cases are bounded
 * by withTimeout, so a channel that never closes fails the test instead of hanging it.
 */
package app.workspace

import android.net.nsd.NsdServiceInfo
import app.net.NsdHolder
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.channels.produce
import kotlinx.coroutines.channels.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetAddress

/** DNS-SD discovery of OpenCode servers on the local network: resolved services become DiscoveredServers. */
@RunWith(RobolectricTestRunner::class)
class ServerDiscoveryTest {
    /**
     * Every service gets port 4096; a null host leaves the host unset, which gives the case the
     * resolver has to drop.
     */
    private fun service(name: String?, host: String?) = NsdServiceInfo().apply {
        serviceName = name
        if (host != null) setHost(InetAddress.getByName(host))
        port = 4096
    }

    @Test
    fun resolvedServicesReachTheDiscoveryChannelByNameAndAFailedStartEndsIt() = runBlocking {
        // Unlimited capacity lets every result wait in the channel until toList reads it after
        // close.
        val found = Channel<DiscoveredServer>(Channel.UNLIMITED)
        val resolver = NsdResolveListener(0, found)
        resolver.onServiceResolved(service("opencode-laptop", "192.168.1.5"))
        resolver.onServiceResolved(service("opencode-", "10.0.0.2"))
        resolver.onServiceResolved(service("opencode-nohost", null))
        resolver.onResolveFailed(service("opencode-desk", "10.0.0.3"), 3)
        // Closing lets toList finish. The expected list shows three rules: the prefix is stripped
        // from the name, a name that is only the prefix falls back to the host, and both the
        // host-less service and the failed resolve are left out.
        found.close()
        assertEquals(listOf(DiscoveredServer("laptop", "192.168.1.5", 4096), DiscoveredServer("10.0.0.2", "10.0.0.2", 4096)), found.toList())

        val discovery = produce<DiscoveredServer> {
            NsdDiscoveryListener(this, { it.startsWith("opencode-") }, NsdHolder(Any())).onStartDiscoveryFailed("_opencode._tcp", 0)
            awaitClose()
        }
        // awaitClose keeps the producer open until the channel is closed, so an empty list within
        // the timeout shows that the failed start closed it.
        assertEquals(emptyList<DiscoveredServer>(), withTimeout(5_000) { discovery.toList() })

        // Without a discovery service the start fails: the channel ends and the stop (TaskDispatcher kind 4) runs quietly.
        val unavailable = produce<DiscoveredServer> { ServiceDiscoveryCoroutine({ true }, NsdHolder(Any()), "_opencode._tcp")(this) }
        assertEquals(emptyList<DiscoveredServer>(), withTimeout(5_000) { unavailable.toList() })
    }
}
