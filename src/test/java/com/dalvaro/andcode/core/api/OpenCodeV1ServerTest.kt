/*
 * Runs the shared contract against a real server that the class rule starts once for the whole
 * class, with prompts naming the echo provider and model. Sessions are filed under the rule's work
 * folder. It adds two tests: a server that is down fails without a protocol being detected, and a
 * bash tool call waits for the app's permission reply.
 */
package com.dalvaro.andcode.core.api

import com.dalvaro.andcode.data.connection.ConnectionProfile
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.assertThrows
import org.junit.ClassRule
import org.junit.Test
import java.io.IOException

/** The real OpenCode server from npm, whose model is the stand-in in stubs/openai-compatible. */
class OpenCodeV1ServerTest : OpenCodeServerContract() {
    /**
     * Read when JUnit builds the instance, which is after the class rule's before() has set
     * server.
     */
    override val api = ProtocolDetectingOpenCodeApi(ConnectionProfile(id = "v1", baseUrl = server.baseUrl))
    override val expectedProtocol = OpenCodeProtocol.V1
    override val directory: String get() = workDir.path
    override val providerId = "echo"
    override val modelId = "echo-1"

    @Test
    fun aServerThatIsDownGivesAnErrorNotADetection() = runBlocking {
        // freePort closes its socket before returning, so nothing listens on this port and each
        // call fails to connect.
        val down = ProtocolDetectingOpenCodeApi(ConnectionProfile(id = "down", baseUrl = "127.0.0.1:${TestServers.freePort()}"))
        assertThrows(IOException::class.java) { runBlocking { down.health() } }
        assertThrows(IOException::class.java) { runBlocking { down.sessions() } }
        // No reply ever came, so detection never settled on a protocol.
        assertNull(down.protocol)
    }

    @Test
    fun aToolCallWaitsForThePermissionThatTheAppAnswers() = runBlocking {
        listen()
        val session = api.createSession(directory, "permission")
        api.promptAsync(session.id, prompt("run: echo permitted by the app"))
        // The config the rule writes sets bash to "ask", so the tool call pauses here until the
        // permission is answered.
        val asked = awaitEvent { it is OpenCodeEvent.PermissionAsked && it.request.sessionId == session.id } as OpenCodeEvent.PermissionAsked
        assertEquals("bash", asked.request.action)
        assertTrue(api.respondPermission(session.id, asked.request.id, "once"))
        awaitEvent { it is OpenCodeEvent.PermissionReplied && it.requestId == asked.request.id }
        awaitEvent { it is OpenCodeEvent.SessionIdle && it.sessionId == session.id }
        val parts = api.messages(session.id).flatMap { it.parts }
        assertTrue(parts.any { it.type == "tool" && it.tool == "bash" })
        // The last text part is expected to hold the command's output with its words reversed.
        assertEquals("app the by permitted", parts.last { it.type == "text" }.text?.trim())
    }

    companion object {
        @get:ClassRule
        @JvmStatic
        val openCode = TestServers.RealOpenCode()
        private val model get() = openCode.model
        private val server get() = openCode.server
        private val workDir get() = openCode.workDir
    }
}
