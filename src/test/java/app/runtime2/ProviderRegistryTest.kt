package app.runtime2

import androidx.test.core.app.ApplicationProvider
import app.backend.AgentConnectionState
import app.connection.ConnectionRepository
import app.runtime.RuntimeFailedEvent
import app.di.ServiceInitializer
import app.prefs.PreferenceStore
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.core.api.OpenCodeEvent
import com.dalvaro.andcode.core.api.PromptRequest
import com.dalvaro.andcode.core.api.TestServers
import com.dalvaro.andcode.runtime.local.LocalRuntimeService
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.assertThrows
import org.junit.ClassRule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.dsl.koinApplication
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The app's OpenCode backend (ConnectionRepository's first entry, built as AppDefinitions case 2 builds it): the
 * local runtime's OpenCode server, started on the first call, here the real OpenCode server on the port that the
 * installed runtime's metadata names.
 */
@RunWith(RobolectricTestRunner::class)
class ProviderRegistryTest {
    private val app = ApplicationProvider.getApplicationContext<AndCodeApplication>()
    private val runtimeDir = File(app.filesDir, "runtime").apply { mkdirs() }
    private val scope = koinApplication { modules(module { single { LocalRuntimeLauncher(app) } }) }.koin.scopeRegistry.rootScope
    private val registry = ProviderRegistry(
        // The port check takes as long as a start might, so calls made at once overlap it.
        LocalRuntimeManager(runtimeDir, "", null, null, portProbe = { Thread.sleep(300); LocalRuntimeManager.defaultPortProbe(it) }),
        app.publicHttpClient,
        serviceInitializer = ServiceInitializer(scope, 2),
        mcpConfigManager = object : RuntimeListener {},
    )
    private val repository = ConnectionRepository(PreferenceStore(app), registry, emptyList())

    @Test
    fun theFirstCallStartsTheLocalRuntimeAndThePromptIsAnsweredThere() = runBlocking {
        File(runtimeDir, "metadata.json").writeText("""{"version":"1.19.5","port":${openCode.server.port}}""")
        val backend = repository.selectedRuntime.value!!
        val events = CopyOnWriteArrayList<OpenCodeEvent>()
        // The stream's end after cancel() may race the cancellation; that late error belongs to no test.
        val listening = CoroutineScope(SupervisorJob() + Dispatchers.IO + CoroutineExceptionHandler { _, _ -> })
        try {
            // Two calls at once: one start, the other call waits for it.
            val session = coroutineScope {
                launch(Dispatchers.IO) { backend.listSessions() }
                withContext(Dispatchers.IO) { backend.createSession("local", openCode.workDir.path) }
            }
            val started = shadowOf(app).nextStartedService
            assertEquals(LocalRuntimeService::class.java.name, started.component?.className)
            assertEquals(LocalRuntimeService.ACTION_START, started.action)
            assertNull(shadowOf(app).nextStartedService)

            listening.launch { runCatching { backend.events().collect { events += it } } } // cancelling the call ends the stream with a socket error
            withTimeout(30_000) { while (events.none { it == OpenCodeEvent.ServerConnected }) delay(20) }
            backend.sendPrompt(session.id, PromptRequest(text = "one two three", providerId = "echo", modelId = "echo-1"))
            withTimeout(30_000) { while (events.none { it is OpenCodeEvent.SessionIdle && it.sessionId == session.id }) delay(20) }
            assertEquals("three two one", backend.messages(session.id).last().parts.first { it.type == "text" }.text)
        } finally {
            listening.cancel()
        }
    }

    @Test
    fun aRuntimeThatIsNotInstalledFailsTheCallWithoutAskingTheServiceToStart() {
        File(runtimeDir, "metadata.json").delete()
        val error = assertThrows(IllegalStateException::class.java) { runBlocking { registry.listSessions() } }
        assertEquals("Local runtime is not installed", error.message)
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun aChatStartsAFailedRuntimeWhenTheUserAsksAndThenReadsItsMessages() = runBlocking {
        File(runtimeDir, "metadata.json").writeText("""{"version":"1.19.5","port":${openCode.server.port}}""")
        registry.runtime.stateFlow.value = RuntimeFailedEvent("OpenCode exited with code 1")
        // No rootfs, so no auto-start: the check fails without starting the service, and no messages are read.
        assertFalse(SessionAvailabilityCheck(registry, force = false)())
        assertNull(shadowOf(app).nextStartedService)
        assertNull(FetchMessagesAction(registry, "ses_none")(this))

        assertTrue(SessionAvailabilityCheck(registry, force = true)())
        assertEquals(LocalRuntimeService.ACTION_START, shadowOf(app).nextStartedService.action)
        assertEquals(AgentConnectionState.Available, registry.connectionState.value)
        val session = registry.createSession("local", openCode.workDir.path)
        assertEquals(emptyList<Any>(), FetchMessagesAction(registry, session.id)(this))
    }

    companion object {
        @get:ClassRule
        @JvmStatic
        val openCode = TestServers.RealOpenCode()
    }
}
