package com.dalvaro.andcode.core.api

import com.dalvaro.andcode.data.connection.ConnectionProfile
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.assertThrows
import org.junit.BeforeClass
import org.junit.Test
import java.io.File
import java.io.IOException

/** The real OpenCode server from npm, whose model is the stand-in in stubs/openai-compatible. */
class OpenCodeV1ServerTest : OpenCodeServerContract() {
    override val api = ProtocolDetectingOpenCodeApi(ConnectionProfile(id = "v1", baseUrl = server.baseUrl))
    override val expectedProtocol = OpenCodeProtocol.V1
    override val directory: String get() = workDir.path
    override val providerId = "echo"
    override val modelId = "echo-1"

    @Test
    fun aServerThatIsDownGivesAnErrorNotADetection() = runBlocking {
        val down = ProtocolDetectingOpenCodeApi(ConnectionProfile(id = "down", baseUrl = "127.0.0.1:${TestServers.freePort()}"))
        assertThrows(IOException::class.java) { runBlocking { down.health() } }
        assertThrows(IOException::class.java) { runBlocking { down.sessions() } }
        assertNull(down.protocol)
    }

    @Test
    fun aToolCallWaitsForThePermissionThatTheAppAnswers() = runBlocking {
        listen()
        val session = api.createSession(directory, "permission")
        api.promptAsync(session.id, prompt("run: echo permitted by the app"))
        val asked = awaitEvent { it is OpenCodeEvent.PermissionAsked && it.request.sessionId == session.id } as OpenCodeEvent.PermissionAsked
        assertEquals("bash", asked.request.action)
        assertTrue(api.respondPermission(session.id, asked.request.id, "once"))
        awaitEvent { it is OpenCodeEvent.PermissionReplied && it.requestId == asked.request.id }
        awaitEvent { it is OpenCodeEvent.SessionIdle && it.sessionId == session.id }
        val parts = api.messages(session.id).flatMap { it.parts }
        assertTrue(parts.any { it.type == "tool" && it.tool == "bash" })
        assertEquals("app the by permitted", parts.last { it.type == "text" }.text?.trim())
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
