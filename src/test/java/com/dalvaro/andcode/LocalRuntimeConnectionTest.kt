package com.dalvaro.andcode

import androidx.test.core.app.ApplicationProvider
import app.session.ProviderLocation
import com.dalvaro.andcode.core.api.TestServers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/** The app's runtime provider reaches the local OpenCode server at the port and with the password the runtime keeps. */
@RunWith(RobolectricTestRunner::class)
class LocalRuntimeConnectionTest {
    @Test
    fun theRuntimeProviderUsesTheInstalledRuntimesPortAndPassword() = runBlocking {
        TestServers.v2StandIn("secret").use { server ->
            val app = ApplicationProvider.getApplicationContext<AndCodeApplication>()
            val runtimeDir = File(app.filesDir, "runtime").apply { mkdirs() }
            File(runtimeDir, "metadata.json").writeText("""{"version":"1.0","port":${server.port}}""")
            File(runtimeDir, "server-password").writeText("secret\n")

            val runtime = app.runtimeProvider()
            assertEquals(ProviderLocation.LOCAL, runtime.location)
            assertTrue(runtime.checkHealth().getOrThrow().ok)
            val session = runtime.createSession("local", null)
            assertTrue(runtime.listSessions().any { it.id == session.id })
        }
    }
}
