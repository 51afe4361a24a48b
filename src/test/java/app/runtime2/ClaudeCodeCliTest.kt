package app.runtime2

import androidx.test.core.app.ApplicationProvider
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.core.api.OpenCodeEvent
import com.dalvaro.andcode.core.api.PromptRequest
import com.dalvaro.andcode.runtime.local.LocalRuntimeMetadata
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/** The app's Claude Code backend ("claude-code-local") over the real CLI in the rootfs, through proot. */
@RunWith(RobolectricTestRunner::class)
class ClaudeCodeCliTest {
    @Test
    fun aPromptStreamsTheModelsReplyIntoTheSession() = runBlocking {
        val app = ApplicationProvider.getApplicationContext<AndCodeApplication>()
        val installer = app.localRuntimeInstaller
        installer.writeMetadata(LocalRuntimeMetadata("1.0.0", 4096))
        File(installer.runtimeDir, "workspace").mkdirs()
        AgentClis.installClaude(installer.rootfsDir)
        AgentClis.anthropicStandIn(File(installer.rootfsDir, "root")).use {
            val provider = app.claudeCodeTarget
            val events = CopyOnWriteArrayList<OpenCodeEvent>()
            CoroutineScope(Dispatchers.Unconfined).launch { provider.events().collect { events.add(it) } }
            val session = provider.createSession(null, "/workspace")

            provider.sendPrompt(session.id, PromptRequest("one two three", providerId = "anthropic", modelId = "sonnet"))
            withTimeout(60_000) { while (events.none { it is OpenCodeEvent.SessionIdle }) delay(50) }

            val messages = provider.getSessionMessages(session.id)
            assertEquals(events.toString(), listOf("one two three", "three two one"), messages.map { m -> m.parts.joinToString("") { it.text.orEmpty() } })
        }
    }
}
