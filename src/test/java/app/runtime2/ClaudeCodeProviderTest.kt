package app.runtime2

import androidx.test.core.app.ApplicationProvider
import com.dalvaro.andcode.core.api.OpenCodeEvent
import com.dalvaro.andcode.core.api.PromptRequest
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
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
import java.util.concurrent.CopyOnWriteArrayList

/**
 * A Claude Code chat through ClaudeCodeProvider: session records kept on disk, a prompt written to
 * the session's CLI process in the guest as a stream-JSON line (here a stand-in proot that runs the
 * script with the rootfs's claude, and a stand-in claude that answers each line with stream-JSON
 * records), the records mapped into the session's messages.
 */
@RunWith(RobolectricTestRunner::class)
class ClaudeCodeProviderTest {
    @get:Rule val folder = TemporaryFolder()

    private fun script(file: File, text: String) = file.apply { parentFile?.mkdirs(); writeText(text); setExecutable(true) }

    private fun provider(): ClaudeCodeProvider {
        val rootfs = File(folder.root, "environment/rootfs")
        listOf("bin/sh", "usr/bin/env").forEach { File(rootfs, it).apply { parentFile.mkdirs(); createNewFile() } }
        File(folder.root, "metadata.json").writeText("""{"version":"1.0","port":4096}""")
        // Runs the rootfs's claude in the -w folder (a session's CLI), else the last argument (the guest script)
        // with the rootfs's programs in place of the guest's.
        val proot = script(File(folder.root, "proot"), """
            |#!/bin/sh
            |while [ "${'$'}1" != "-r" ]; do shift; done; ROOTFS="${'$'}2"; export ROOTFS
            |while [ "${'$'}1" != "-w" ]; do shift; done; dir="${'$'}2"; shift 2
            |[ "${'$'}1" = /usr/bin/claude ] && shift && cd "${'$'}dir" && exec "${'$'}ROOTFS/usr/bin/claude" "${'$'}@"
            |for last; do :; done
            |exec /bin/sh -c "${'$'}(printf '%s' "${'$'}last" | sed "s#/usr/bin/claude#${'$'}ROOTFS/usr/bin/claude#g")"
            |""".trimMargin())
        // Reads prompts as stream-JSON lines and answers each with an assistant record and a result.
        script(File(rootfs, "usr/bin/claude"), """
            |#!/bin/sh
            |id=""; model=""
            |while [ ${'$'}# -gt 0 ]; do case "${'$'}1" in --session-id|--resume) id="${'$'}2";; --model) model="${'$'}2";; esac; shift; done
            |[ -n "${'$'}id" ] || exit 0
            |dir="${'$'}ROOTFS/root/.claude/projects/${'$'}(pwd | tr '/.' '--')"; mkdir -p "${'$'}dir"; echo '{}' > "${'$'}dir/${'$'}id.jsonl"
            |echo "claude starting"
            |printf '{"type":"system","subtype":"init","session_id":"%s"}\n' "${'$'}id"
            |while read -r line; do
            |  text=${'$'}(printf '%s' "${'$'}line" | sed 's/.*"text":"\([^"]*\)".*/\1/')
            |  printf '{"type":"assistant","session_id":"%s","message":{"id":"m1","role":"assistant","content":[{"type":"text","text":"%s done with %s"}],"usage":{"input_tokens":5}}}\n' "${'$'}id" "${'$'}text" "${'$'}model"
            |  printf '{"type":"result","subtype":"success","is_error":false,"result":"done","session_id":"%s","total_cost_usd":0.5,"usage":{"output_tokens":7}}\n' "${'$'}id"
            |done
            |""".trimMargin())
        val environment = LinuxEnvironment(ApplicationProvider.getApplicationContext(), folder.root, Json, "1.0", emptyList())
        val settings = AppSettings(
            environment, { ProotContext(proot, emptyMap()) },
            CoroutineScope(Dispatchers.IO),
        ) { emptyList() }
        return ClaudeCodeProvider(settings, MessageSource(ApplicationProvider.getApplicationContext()), ScheduleStore(MutableStateFlow("high")), { true })
    }

    private fun CoroutineScope.collect(provider: ClaudeCodeProvider): List<OpenCodeEvent> {
        val events = CopyOnWriteArrayList<OpenCodeEvent>()
        launch(Dispatchers.Unconfined) { provider.events().collect { events.add(it) } }
        return events
    }

    private suspend fun List<OpenCodeEvent>.awaitIdle() = withTimeout(30_000) {
        while (none { it is OpenCodeEvent.SessionIdle }) delay(20)
    }

    @Test
    fun aPromptGoesToTheCliAsStreamJsonAndItsRecordsBecomeTheMessages() = runBlocking {
        val project = folder.newFolder("project").path
        val provider = provider()
        val session = provider.createSession(null, project)
        assertEquals("Claude Code", session.title)
        val events = collect(provider)

        provider.sendPrompt(session.id, PromptRequest("Fix the login bug in the settings screen please", providerId = "anthropic", modelId = "opus"))
        events.awaitIdle()

        assertEquals("Fix the login bug in the settings screen\u2026", provider.session(session.id).title)
        val messages = provider.getSessionMessages(session.id)
        assertEquals(listOf("Fix the login bug in the settings screen please", "Fix the login bug in the settings screen please done with opus"), messages.map { it.parts.single().text })
        // The assistant's reply is attributed to the session's model and gets the result's tokens and cost.
        assertEquals("opus", messages[1].info.model?.modelId)
        assertEquals(5L to 7L, messages[1].info.tokens?.let { it.input to it.output })
        assertEquals(0.5, messages[1].info.cost)
        assertEquals(OpenCodeEvent.SessionStatusChanged(session.id, "busy"), events.first { it is OpenCodeEvent.SessionStatusChanged })
        assertEquals("opus" to "high", provider.selectedModel.value[session.id])

        // The records and the deletion tombstone survive a restart; the transcript goes with the session.
        // The title refinement runs on, on the provider's own scope: let it end first, so it renames nothing deleted.
        provider.monitorScope.coroutineContext[kotlinx.coroutines.Job]!!.children.forEach { it.join() }
        assertTrue(provider.deleteSession(session.id))
        assertEquals(emptyList<Any>(), provider().listSessions(null))
        assertFalse(File(folder.root, "environment/rootfs/root/.claude/projects").walk().any { it.name == "${session.id}.jsonl" })
        coroutineContext.cancelChildren()
    }

    @Test
    fun aQuestionTheCliAsksReachesTheAppAndItsAnswerGoesBack() = runBlocking {
        val provider = provider()
        val session = provider.createSession("Kept", folder.newFolder("db").path)
        val events = collect(provider)
        provider.sendPrompt(session.id, PromptRequest("Set up the database"))
        events.awaitIdle()

        // While the session's CLI runs, its question waits in the bridge folder until the app answers it.
        val bridge = File(folder.root, "claude-bridge").apply { mkdirs() }
        File(bridge, "q1.json").writeText("""{"kind":"permission","requestId":"q1","androidSessionId":"${session.id}","toolName":"AskUserQuestion","toolInput":{"questions":[{"question":"Which database?","options":[{"label":"SQLite"},{"label":"Postgres"}]}]}}""")
        val asked = withTimeout(15_000) {
            while (events.none { it is OpenCodeEvent.QuestionAsked }) delay(50)
            events.filterIsInstance<OpenCodeEvent.QuestionAsked>().single().request
        }
        assertEquals(session.id to listOf("SQLite", "Postgres"), asked.sessionId to asked.questions.single().options.map { it.label })
        assertEquals(listOf(asked), provider.pendingQuestions(session.id))

        provider.replyQuestion(session.id, "q1", "Postgres", null)
        val response = Json.parseToJsonElement(File(bridge, "q1.response.json").readText()).jsonObject
        assertEquals("allow", response["decision"]?.jsonPrimitive?.content)
        assertEquals("Postgres", response["answers"]?.jsonObject?.get("Which database?")?.jsonPrimitive?.content)
        assertEquals(emptyList<Any>(), provider.pendingQuestions(session.id))
        assertEquals("No question is pending: q1", assertThrows(IllegalStateException::class.java) {
            runBlocking { provider.replyQuestion(session.id, "q1", "SQLite", null) }
        }.message)
        provider.abortSession(session.id)
        coroutineContext.cancelChildren()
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
        // A CLI that ends mid-turn, without a result, gives the session's error with its exit code, then idle.
        val session = provider.createSession("Kept", folder.newFolder("p").path)
        File(folder.root, "environment/rootfs/usr/bin/claude").writeText("#!/bin/sh\nread line\necho 'Not logged in'\nexit 3\n")
        val events = collect(provider)
        provider.sendPrompt(session.id, PromptRequest("hi"))
        events.awaitIdle()
        coroutineContext.cancelChildren()
        assertEquals(
            listOf(OpenCodeEvent.SessionError(session.id, "Claude Code stopped before finishing the turn (exit code 3)"), OpenCodeEvent.SessionIdle(session.id)),
            events.filter { it is OpenCodeEvent.SessionError || it is OpenCodeEvent.SessionIdle },
        )
    }

    @Test
    fun terminalSessionsOfEveryProjectAreImportedOnce() = runBlocking {
        // A session the CLI ran in a terminal: a transcript no record of the app holds, older than the minimum age.
        val id = "0b7c1f6e-2a41-4d2e-9a55-3f1c2e7d9a10"
        val transcript = File(folder.root, "environment/rootfs/root/.claude/projects/-home-a-proj/$id.jsonl").apply { parentFile.mkdirs() }
        transcript.writeText("""{"type":"user","sessionId":"$id","cwd":"/home/a/proj","timestamp":"2026-01-02T03:04:05Z","message":{"role":"user","content":"Add a dark theme"}}""" + "\n")
        transcript.setLastModified(System.currentTimeMillis() - 60_000)
        val provider = provider()

        // The import (ClaudeCodeStarter) scans every project folder: a null project.
        val found = provider.discoverUntrackedSessions(null)
        assertEquals(listOf(Triple(id, "/home/a/proj", "Add a dark theme")), found.map { Triple(it.id, it.directory, it.title) })
        assertEquals(listOf(id), provider().listSessions(null).map { it.id })
        assertEquals(emptyList<Any>(), provider.discoverUntrackedSessions(null))
    }

    /**
     * A provider over a signed-in runtime whose proot stand-in runs the rootfs's claude with the
     * arguments that follow it (the one-off CLI runs), [cli] as that claude; its model catalog
     * fetches through the provider's host, as AndCodeApplication.claudeCodeTarget wires it.
     */
    private fun oneOffCliProvider(cli: String): Pair<ClaudeCodeProvider, AppSettings> {
        // The device-storage check of the proot command's binds reads the first external storage folder.
        org.robolectric.shadows.ShadowEnvironment.addExternalDir(folder.newFolder("sdcard").path)
        File(folder.root, "metadata.json").writeText("""{"version":"1.0","port":4096}""")
        File(folder.root, "environment/rootfs/root/.claude/.credentials.json").apply { parentFile.mkdirs() }.writeText("{}")
        val proot = script(File(folder.root, "proot"), """
            |#!/bin/sh
            |while [ "${'$'}1" != "-r" ]; do shift; done; ROOTFS="${'$'}2"
            |while [ "${'$'}1" != "/usr/bin/claude" ]; do shift; done; shift
            |exec "${'$'}ROOTFS/usr/bin/claude" "${'$'}@"
            |""".trimMargin())
        script(File(folder.root, "environment/rootfs/usr/bin/claude"), cli)
        val environment = LinuxEnvironment(ApplicationProvider.getApplicationContext(), folder.root, Json, "1.0", emptyList())
        lateinit var provider: ClaudeCodeProvider
        val settings = AppSettings(environment, { ProotContext(proot, emptyMap()) }, CoroutineScope(Dispatchers.IO)) { provider.host.claudeModels() }
        provider = ClaudeCodeProvider(settings, MessageSource(ApplicationProvider.getApplicationContext()), ScheduleStore(MutableStateFlow("high")), { true })
        return provider to settings
    }

    @Test
    fun theCliListsItsModelsForTheModelCatalog() = runBlocking {
        // Answers the initialize control request with one model, each list_models request with two.
        val (provider, settings) = oneOffCliProvider("""
            |#!/bin/sh
            |case "${'$'}*" in *"--input-format stream-json --output-format stream-json"*) ;; *) exit 2;; esac
            |echo "claude starting"
            |while read -r line; do case "${'$'}line" in
            |  *'"init-1"'*) echo '{"type":"control_response","response":{"subtype":"success","request_id":"init-1","response":{"models":[{"value":"default","displayName":"Default"}]}}}';;
            |  *'"list_models"'*) echo '{"type":"control_response","response":{"subtype":"success","request_id":"list-1","response":{"models":[{"value":"default","displayName":"Default"},{"value":"claude-opus-4-1","displayName":"Opus 4.1"}]}}}';;
            |esac; done
            |""".trimMargin())

        assertEquals(listOf("fable", "opus", "sonnet", "haiku"), provider.providers().all.single().models.keys.toList())
        withTimeout(20_000) { settings.claudeModelCatalog.remoteChoices.first { it.isNotEmpty() } }
        assertEquals(listOf("default", "claude-opus-4-1"), provider.providers().all.single().models.keys.toList())
        assertTrue(File(folder.root, "claude-models.json").readText().contains("claude-opus-4-1"))
    }

    @Test
    fun theCliTitlesAChatWhileItHasItsPlaceholderTitle() = runBlocking {
        val (provider, _) = oneOffCliProvider("""
            |#!/bin/sh
            |case "${'$'}*" in *"--print --model haiku"*) printf '\n  Login bug fix \n';; *) exit 2;; esac
            |""".trimMargin())
        val session = provider.createSession(null, folder.newFolder("p").path)
        val request = PromptRequest("Fix the login bug in the settings screen please")

        ClaudeCodeAuth.refineTitle(provider, session.id, request, "Fix the login bug")
        assertEquals("Login bug fix", provider.session(session.id).title)
        // A title of the user's own stays.
        provider.renameSession(session.id, "Mine")
        ClaudeCodeAuth.refineTitle(provider, session.id, request, "Fix the login bug")
        assertEquals("Mine", provider.session(session.id).title)
    }
}
