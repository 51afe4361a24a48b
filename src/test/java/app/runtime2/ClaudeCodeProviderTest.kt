package app.runtime2

import androidx.test.core.app.ApplicationProvider
import com.dalvaro.andcode.core.api.OpenCodeEvent
import com.dalvaro.andcode.core.api.PromptRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * A Claude Code chat through ClaudeCodeProvider: session records kept on disk, a prompt run by the
 * CLI in the guest (here a stand-in proot that runs the script with the rootfs's claude, and a
 * stand-in claude that writes its transcript), messages read back from the transcript.
 */
@RunWith(RobolectricTestRunner::class)
class ClaudeCodeProviderTest {
    @get:Rule val folder = TemporaryFolder()

    private fun script(file: File, text: String) = file.apply { parentFile?.mkdirs(); writeText(text); setExecutable(true) }

    private fun provider(): ClaudeCodeProvider {
        val rootfs = File(folder.root, "environment/rootfs")
        listOf("bin/sh", "usr/bin/env").forEach { File(rootfs, it).apply { parentFile.mkdirs(); createNewFile() } }
        // Runs the last argument (the guest script) with the rootfs's programs in place of the guest's.
        val proot = script(File(folder.root, "proot"), """
            |#!/bin/sh
            |while [ "${'$'}1" != "-r" ]; do shift; done; ROOTFS="${'$'}2"; export ROOTFS
            |for last; do :; done
            |exec /bin/sh -c "${'$'}(printf '%s' "${'$'}last" | sed "s#/usr/bin/claude#${'$'}ROOTFS/usr/bin/claude#g")"
            |""".trimMargin())
        script(File(rootfs, "usr/bin/claude"), """
            |#!/bin/sh
            |id=""; model=""
            |while [ "${'$'}1" != "--" ]; do case "${'$'}1" in --session-id|--resume) id="${'$'}2";; --model) model="${'$'}2";; esac; shift; done
            |[ -n "${'$'}id" ] || exit 0
            |dir="${'$'}ROOTFS/root/.claude/projects/${'$'}(pwd | tr '/.' '--')"; mkdir -p "${'$'}dir"
            |printf '{"type":"user","uuid":"u1","sessionId":"%s","cwd":"%s","timestamp":"2026-01-01T00:00:00Z","message":{"role":"user","content":"%s"}}\n' "${'$'}id" "${'$'}(pwd)" "${'$'}2" >> "${'$'}dir/${'$'}id.jsonl"
            |printf '{"type":"assistant","uuid":"a1","sessionId":"%s","timestamp":"2026-01-01T00:00:01Z","message":{"role":"assistant","content":[{"type":"text","text":"Fixed with %s"}]}}\n' "${'$'}id" "${'$'}model" >> "${'$'}dir/${'$'}id.jsonl"
            |echo '{"type":"result","is_error":false,"result":"Fixed"}'
            |""".trimMargin())
        val environment = LinuxEnvironment(ApplicationProvider.getApplicationContext(), folder.root, Json, "1.0", emptyList())
        val settings = AppSettings(
            environment, { ProotContext(proot, emptyMap()) },
            CoroutineScope(Dispatchers.IO),
        ) { emptyList() }
        return ClaudeCodeProvider(settings, MessageSource(ApplicationProvider.getApplicationContext()), ScheduleStore(MutableStateFlow("high")), { true })
    }

    @Test
    fun aPromptRunsTheCliAndItsTranscriptBecomesTheMessages() = runBlocking {
        val project = folder.newFolder("project").path
        val provider = provider()
        val session = provider.createSession(null, project)
        assertEquals("Claude Code", session.title)

        provider.sendPrompt(session.id, PromptRequest("Fix the login bug in the settings screen please", providerId = "anthropic", modelId = "opus"))

        assertEquals("Fix the login bug in the settings screen\u2026", provider.session(session.id).title)
        val messages = provider.getSessionMessages(session.id)
        assertEquals(listOf("Fix the login bug in the settings screen please", "Fixed with opus"), messages.map { it.parts.single().text })
        // The assistant's reply is attributed to the model the session now records.
        assertEquals("opus", messages[1].info.model?.modelId)
        assertEquals("opus" to "high", provider.selectedModel.value[session.id])

        // The records and the deletion tombstone survive a restart; the transcript goes with the session.
        // The title refinement runs on, on the provider's own scope: let it end first, so it renames nothing deleted.
        provider.monitorScope.coroutineContext[kotlinx.coroutines.Job]!!.children.forEach { it.join() }
        assertTrue(provider.deleteSession(session.id))
        assertEquals(emptyList<Any>(), provider().listSessions(null))
        assertFalse(File(folder.root, "environment/rootfs/root/.claude/projects").walk().any { it.name == "${session.id}.jsonl" })
    }

    @Test
    fun badRequestsFailWithTheirReason() = runBlocking {
        val provider = provider()
        assertEquals("An MCP server needs a name", assertThrows(IllegalStateException::class.java) {
            runBlocking { provider.addMcpServer(buildJsonObject { put("name", " ") }) }
        }.message)
        assertEquals("An MCP server needs a command or a URL", assertThrows(IllegalStateException::class.java) {
            runBlocking { provider.addMcpServer(buildJsonObject { put("name", "srv") }) }
        }.message)
        assertThrows(IllegalStateException::class.java) { runBlocking { provider.archiveSession("missing") } }
        // A CLI that fails reports busy, the session's error with the CLI's reason, then idle.
        val session = provider.createSession("Kept", folder.newFolder("p").path)
        File(folder.root, "environment/rootfs/usr/bin/claude").writeText("#!/bin/sh\necho '{\"type\":\"result\",\"is_error\":true,\"result\":\"Not logged in\"}'\nexit 1\n")
        val events = mutableListOf<OpenCodeEvent>()
        val collector = launch(Dispatchers.Unconfined) { provider.events().collect { events.add(it) } }
        provider.sendPrompt(session.id, PromptRequest("hi"))
        collector.cancel()
        assertEquals(listOf(OpenCodeEvent.SessionStatusChanged(session.id, "busy"), OpenCodeEvent.SessionError(session.id, "Not logged in"), OpenCodeEvent.SessionIdle(session.id)), events)
    }
}
