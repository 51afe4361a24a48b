package connection

import com.dalvaro.andcode.core.api.OpenCodeEvent
import com.dalvaro.andcode.core.api.PromptRequest
import com.dalvaro.andcode.core.api.ProtocolDetectingOpenCodeApi
import com.dalvaro.andcode.core.api.TestServers
import com.dalvaro.andcode.data.connection.ConnectionProfile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The real OpenCode server's sessions, reached as the app reaches them: through the ActiveChatSession of a profile
 * (under Robolectric, as the app runs it).
 */
@RunWith(RobolectricTestRunner::class)
class ProfileConnectionTest {
    private val profile = ConnectionProfile(id = "server", name = "Server", baseUrl = server.baseUrl)
    private val connection = ProfileConnection(profile, ProtocolDetectingOpenCodeApi(profile))

    @Test
    fun aSessionIsCreatedPromptedReadBackAndDeletedThroughTheBackend() = runBlocking {
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        val events = CopyOnWriteArrayList<OpenCodeEvent>()
        try {
            scope.launch { connection.events().collect { events += it } }
            assertTrue(connection.checkHealth().getOrThrow().ok)
            val session = connection.createSession("backend", workDir.path)
            assertTrue(connection.listSessions().any { it.id == session.id })

            withTimeout(30_000) { while (events.none { it == OpenCodeEvent.ServerConnected }) delay(20) }
            connection.sendPrompt(session.id, PromptRequest(text = "alpha beta gamma", providerId = "echo", modelId = "echo-1"))
            withTimeout(30_000) {
                while (events.none { it is OpenCodeEvent.SessionIdle && it.sessionId == session.id }) delay(20)
            }
            val reply = connection.loadMessages(session.id).last()
            assertEquals("assistant", reply.info.role)
            assertEquals("gamma beta alpha", reply.parts.first { it.type == "text" }.text)

            assertEquals("renamed", connection.renameSession(session.id, "renamed").title)
            assertEquals("renamed", connection.findSession(session.id).title)
            assertTrue(connection.deleteSession(session.id))
            assertFalse(connection.listSessions().any { it.id == session.id })
        } finally {
            scope.cancel()
        }
    }

    companion object {
        private lateinit var model: TestServers.Server
        private lateinit var server: TestServers.Server
        private lateinit var home: File
        private lateinit var workDir: File

        @BeforeClass
        @JvmStatic
        fun startServers() {
            home = TestServers.tempDir("opencode-home")
            workDir = File(home, "work").apply { mkdirs() }
            model = TestServers.modelStandIn()
            server = TestServers.openCode(home, workDir, model.baseUrl)
        }

        @AfterClass
        @JvmStatic
        fun stopServers() {
            server.close()
            model.close()
            home.deleteRecursively()
        }
    }
}
