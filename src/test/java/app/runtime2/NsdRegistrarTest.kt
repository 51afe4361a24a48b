/*
 * Tests NsdRegistrar with a fake shell that records every script and answers only adb connect with
 * a chosen result. This lets both the scripts run and the resulting connection state be checked.
 * The first test saves a port, restores the link, and checks that a later discovery publish keeps
 * the connected endpoint. The second covers no saved port, a refused connect, and the discovery
 * listener's found, lost and failed callbacks.
 */
package app.runtime2

import android.app.Application
import android.net.nsd.NsdManager
import android.net.nsd.NsdServiceInfo
import app.prefs.PreferenceStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow

/** The wireless-debugging link: adb reconnected to the saved port, and what network discovery publishes. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NsdRegistrarTest {
    private val context: Application get() = RuntimeEnvironment.getApplication()
    /**
     * Each script the registrar runs is appended here in order, across all calls in one test.
     */
    private val commands = mutableListOf<String>()

    /** The device as adb answers it: [connectReply] to `adb connect`, no device to anything else. */
    private fun registrar(connectReply: LocalCommandResult): NsdRegistrar {
        val adb = object : ShellRunner {
            override fun executeCommand(timeoutMs: Long, script: String): LocalCommandResult {
                commands += script
                // get-state and every other script report no device, so a connection can only come
                // from the connect reply.
                return if (script.startsWith("adb connect")) connectReply else LocalCommandResult(1, "error: no devices/emulators found")
            }
        }
        return NsdRegistrar(adb, PreferenceStore(context), { null }, {}, RuntimeWork(), SessionStore())
    }

    private fun service(port: Int) = NsdServiceInfo().apply {
        serviceName = "adb-phone"
        serviceType = "_adb-tls-connect._tcp"
        this.port = port
    }

    @Test
    fun savedPortIsConnectedAgainAndAConnectionOutlastsADiscovery() = runBlocking {
        // commit writes synchronously, so the registrar sees the port on its next check.
        PreferenceStore(context).preferences.edit().putInt("adb_connection_port", 37000).commit()
        val registrar = registrar(LocalCommandResult(0, "connected to localhost:37000"))

        registrar.checkAndRegister()
        assertEquals(listOf("adb get-state", "adb connect localhost:37000"), commands)
        assertTrue(registrar.fetchPort(37000))
        assertEquals(AdbEndpoint(37000), registrar.state.value)
        assertFalse(registrar.scheduler.prootRunning.value)

        // Publishing a service on the already connected port keeps the AdbEndpoint rather than
        // replacing it with Discovered.
        registrar.publishState(37000, "adb-phone")
        assertEquals(AdbEndpoint(37000), registrar.state.value)
    }

    @Test
    fun refusedConnectAndLostOrFailedDiscovery() = runBlocking {
        val registrar = registrar(LocalCommandResult(1, "failed to connect to 'localhost:37000': Connection refused"))
        // Without a saved port there is nothing to restore.
        registrar.checkAndRegister()
        // With no saved port, not even get-state runs.
        assertEquals(emptyList<String>(), commands)
        assertFalse(registrar.fetchPort(37000))
        assertEquals(ConnectionState.Idle, registrar.state.value)
        PreferenceStore(context).preferences.edit().putInt("adb_connection_port", 37000).commit()
        // The refused reply surfaces as an exception whose message is adb's own output.
        val refused = runCatching { registrar.checkAndRegister() }.exceptionOrNull()
        assertEquals("failed to connect to 'localhost:37000': Connection refused", refused?.message)

        // The manager only resolves services found without a port; these carry theirs.
        val discovery = AdbServiceDiscoveryListener(registrar, Shadow.newInstanceOf(NsdManager::class.java))
        discovery.onServiceFound(service(41234))
        assertEquals(Discovered(41234, "adb-phone"), registrar.state.value)
        // Losing a service on a different port leaves the discovered one alone; losing the one on
        // 41234 clears both the state and the port.
        discovery.onServiceLost(service(40000))
        assertEquals(Discovered(41234, "adb-phone"), registrar.state.value)
        discovery.onServiceLost(service(41234))
        assertEquals(ConnectionState.Idle, registrar.state.value)
        assertEquals(null, registrar.port)
        discovery.onStartDiscoveryFailed("_adb-tls-connect._tcp", 3)
        assertTrue(registrar.state.value is ErrorResult)
    }
}
