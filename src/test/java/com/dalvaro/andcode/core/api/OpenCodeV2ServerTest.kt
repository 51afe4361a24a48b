package com.dalvaro.andcode.core.api

import com.dalvaro.andcode.data.connection.ConnectionProfile
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.BeforeClass
import org.junit.Test

/** The V2 stand-in in stubs/opencode-v2. */
class OpenCodeV2ServerTest : OpenCodeServerContract() {
    /**
     * server is set by startServer before JUnit builds any instance.
     */
    override val api = ProtocolDetectingOpenCodeApi(ConnectionProfile(id = "v2", baseUrl = server.baseUrl))
    override val expectedProtocol = OpenCodeProtocol.V2
    override val directory = "/workspace/project"

    @Test
    fun aRefusedPasswordIsDetectedAsV2AndEndsTheEventStream() = runBlocking {
        TestServers.v2StandIn(password = "secret").use { locked ->
            val api = ProtocolDetectingOpenCodeApi(ConnectionProfile(id = "locked", baseUrl = locked.baseUrl, password = "wrong"))
            val refused = assertThrows(OpenCodeApiException::class.java) { runBlocking { api.health() } }
            assertEquals(401, refused.statusCode)
            // The protocol is still detected as V2 even though the server answered only with the
            // refusal.
            assertEquals(OpenCodeProtocol.V2, api.protocol)
            // The 10 s limit makes a stream that kept running fail the test, so the assertion
            // requires the stream to end with a 401 error.
            val ended = assertThrows(OpenCodeApiException::class.java) { runBlocking { withTimeout(10_000) { api.events().toList() } } }
            assertEquals(401, ended.statusCode)
        }
    }

    companion object {
        private lateinit var server: TestServers.Server

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = TestServers.v2StandIn()
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.close()
    }
}
