/*
 * Drives a real server through ProfileConnection, the layer the app uses, under Robolectric. A
 * single test creates a session, lists it, prompts it, reads the reply, renames it, reads it back
 * and deletes it. Events are collected on the test's own IO scope into a list that polling waits
 * read. The finally block cancels that scope even when an assertion fails.
 */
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
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The real OpenCode server's sessions, reached as the app reaches them: through the ActiveChatSession of a profile
 * (under Robolectric, as the app runs it).
 */
@RunWith(RobolectricTestRunner::class)
class ProfileConnectionTest {
    private val profile = ConnectionProfile(id = "server", name = "Server", baseUrl = server.baseUrl)
    /**
     * The connection wraps a protocol-detecting client for the same profile.
     */
    private val connection = ProfileConnection(profile, ProtocolDetectingOpenCodeApi(profile))

    @Test
    fun aSessionIsCreatedPromptedReadBackAndDeletedThroughTheBackend() = runBlocking {
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        // The collector appends from IO threads while the test's thread reads this list.
        val events = CopyOnWriteArrayList<OpenCodeEvent>()
        try {
            scope.launch { runCatching { connection.events().collect { events += it } } } // cancelling the call ends the stream with a socket error
            // getOrThrow rethrows a failed health check, so the test stops there with the cause.
            assertTrue(connection.checkHealth().getOrThrow().ok)
            val session = connection.createSession("backend", workDir.path)
            assertTrue(connection.listSessions().any { it.id == session.id })

            // Waits for ServerConnected before prompting, so the session's idle event cannot come
            // before the collector is listening.
            withTimeout(30_000) { while (events.none { it == OpenCodeEvent.ServerConnected }) delay(20) }
            // The echo model reverses the words, so the reply must be "gamma beta alpha".
            connection.sendPrompt(session.id, PromptRequest(text = "alpha beta gamma", providerId = "echo", modelId = "echo-1"))
            withTimeout(30_000) {
                while (events.none { it is OpenCodeEvent.SessionIdle && it.sessionId == session.id }) delay(20)
            }
            // The reply is the last message, after the user's prompt.
            val reply = connection.loadMessages(session.id).last()
            assertEquals("assistant", reply.info.role)
            assertEquals("gamma beta alpha", reply.parts.first { it.type == "text" }.text)

            assertEquals("renamed", connection.renameSession(session.id, "renamed").title)
            // Reads the session again from the server, not from the rename's response.
            assertEquals("renamed", connection.findSession(session.id).title)
            assertTrue(connection.deleteSession(session.id))
            assertFalse(connection.listSessions().any { it.id == session.id })
        } finally {
            scope.cancel()
        }
    }

    companion object {
        /**
         * One server for the class, started by the rule before any instance builds profile from
         * it.
         */
        @get:ClassRule
        @JvmStatic
        val openCode = TestServers.RealOpenCode()
        private val model get() = openCode.model
        private val server get() = openCode.server
        private val workDir get() = openCode.workDir
    }
}
