/*
 * Checks ListeningStateSync, which fills a state with the candidate ports that accept connections,
 * but only for a local session. It also checks SetBehaviorAction, which writes the chosen
 * behaviour into ChatViewModel's send behaviour. Both are run directly as blocks.
 */
package app.chat2

import androidx.compose.runtime.mutableStateOf
import app.chat.ChatViewModel
import app.runtime2.PortChecker
import app.session.ActiveChatSession
import app.session.ProviderLocation
import behavior.Behavior
import com.dalvaro.andcode.core.api.ProtocolDetectingOpenCodeApi
import com.dalvaro.andcode.data.connection.ConnectionProfile
import connection.ProfileConnection
import java.net.InetAddress
import java.net.ServerSocket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The chat's device side effects: the local session's listening ports, and the send behaviour the picker sets. */
@RunWith(RobolectricTestRunner::class)
class ChatSideEffectsTest {
    /**
     * Builds a ProfileConnection for a loopback profile. Only the location changes between uses.
     */
    private fun session(location: ProviderLocation): ActiveChatSession {
        val profile = ConnectionProfile(id = "s", name = "S", baseUrl = "http://127.0.0.1:1")
        return ProfileConnection(profile, ProtocolDetectingOpenCodeApi(profile), location)
    }

    @Test
    fun listeningPortsAreTheLocalSessionsOpenOnes() = runBlocking {
        // One server socket stays open on a system-chosen loopback port for the whole test.
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { open ->
            val closed = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).run { close(); localPort }
            val selected = mutableStateOf<ActiveChatSession?>(session(ProviderLocation.LOCAL))
            // The state is seeded with -1, so the assertion shows it was overwritten.
            val listening = mutableStateOf(listOf(-1))
            val sync = ListeningStateSync(listOf(closed, open.localPort), PortChecker(), selected, listening, mutableStateOf(true))
            sync.run()
            // Only the open port is kept; the closed one is dropped.
            assertEquals(listOf(open.localPort), listening.value)

            selected.value = session(ProviderLocation.OPEN_CODE)
            sync.run()
            // A non-local session empties the list instead of reporting open ports.
            assertEquals(emptyList<Int>(), listening.value)
        }
    }

    @Test
    fun theChosenBehaviourBecomesTheSendBehaviour() = runBlocking {
        val chat = ChatViewModel()
        // The action is cast to a suspend block with a CoroutineScope receiver and run in
        // runBlocking's scope.
        @Suppress("UNCHECKED_CAST")
        (SetBehaviorAction(null, mutableStateOf<Any?>(Behavior.QUEUE), chat) as suspend CoroutineScope.() -> Unit).invoke(this)
        // Behavior.QUEUE is stored as the string queue.
        assertEquals("queue", chat.sendBehavior.value)
    }
}
