package app.runtime2

import app.storage.StorageRoots
import app.workspace.WorkspaceFiles
import com.dalvaro.andcode.core.api.OpenCodeEvent
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * The app-servers are real node processes, so node must be on the PATH of the machine running
 * these tests.
 */
@RunWith(RobolectricTestRunner::class)
class CodexAppServerCommandTest {
    /**
     * Each test gets a fresh folder for its workspace and rootfs.
     */
    @get:Rule val temp = TemporaryFolder()

    // An app-server over newline-delimited JSON-RPC: "fail" gets an error, "quit" ends the process
    // without a reply, "ask" sends two server requests first, every other method gets a result.
    private val appServer = """
        require('readline').createInterface({ input: process.stdin }).on('line', (line) => {
          const m = JSON.parse(line);
          // A reply to one of its own requests: a refusal is reported back as a notification.
          if (!m.method) { if (m.error) process.stdout.write(JSON.stringify({ jsonrpc: '2.0', method: 'refused', params: m.error }) + '\n'); return; }
          if (m.method === 'quit') process.exit(3);
          // "ask" makes the server ask the app: a command approval, then a method the app doesn't know.
          if (m.method === 'ask') {
            process.stdout.write(JSON.stringify({ jsonrpc: '2.0', id: 41, method: 'item/commandExecution/requestApproval', params: { threadId: 't1', command: 'ls -la' } }) + '\n');
            process.stdout.write(JSON.stringify({ jsonrpc: '2.0', id: 42, method: 'foo/bar', params: {} }) + '\n');
          }
          const results = {
            'account/read': { account: { type: 'chatgpt' }, requiresOpenaiAuth: true },
            'model/list': { data: [{ id: 'gpt-5-codex', displayName: 'GPT-5 Codex', serviceTiers: [{ id: 'priority', name: 'Fast' }] }] },
          };
          const reply = m.method === 'fail' ? { error: { code: -32000, message: 'no such thread' } } : { result: results[m.method] || { ok: true } };
          process.stdout.write(JSON.stringify({ jsonrpc: '2.0', id: m.id, ...reply }) + '\n');
        });
    """.trimIndent()

    @Test
    fun codexCatalogHoldsTheAppServersModelsAndItsSignIn() = runBlocking {
        val manager = ProcessManager(listOf("node", "-e", appServer), File(temp.root, "workspace"))
        val session = CodexSession(manager)
        try {
            // The loader runs in this scope and asks the app-server for model/list and
            // account/read; the script answers both from its results table.
            val catalog = withTimeout(20_000) { ParallelStatusLoader(session)(this) }
            // The model's displayName "GPT-5 Codex" becomes its name, and the id of its one
            // service tier, "priority", becomes its speed tier.
            val model = catalog.all.single().models.getValue("gpt-5-codex")
            assertEquals("GPT-5 Codex", model.name)
            assertEquals("priority", model.speedTierId)
            // account/read returns a chatgpt account, so the catalog lists openai as connected and
            // the session counts as signed in.
            assertEquals(listOf("openai"), catalog.connected)
            assertTrue(session.signedIn)
        } finally {
            manager.stopProcess(null)
        }
    }

    @Test
    fun commandsGoToTheAppServerAndAFailedOrLostRequestGivesFalse() = runBlocking {
        val workspace = File(temp.root, "workspace")
        val manager = ProcessManager(listOf("node", "-e", appServer), workspace)
        val holder = SessionHolder(manager, WorkspaceFiles(workspace, File(temp.root, "rootfs")) { StorageRoots(null, null) })
        try {
            withTimeout(20_000) {
                // thread/list has no entry in the results table, so it gets { ok: true }, and the
                // forwarded command gives true.
                assertEquals(true, forwardCommand(holder, "thread/list"))
                // "fail" gets a JSON-RPC error reply, which gives false.
                assertEquals(false, forwardCommand(holder, "fail"))
                // The process exits with the request unanswered: the request fails instead of hanging.
                assertEquals(false, forwardCommand(holder, "quit"))
                // The script's process.exit(3) is seen as exit code 3.
                assertEquals(3, manager.awaitExit())
            }
            // Runs after the app-server has exited; the job's result must be an existing folder
            // for the guest path /workspace/site.
            assertTrue(WorkspaceSetupJob(holder, "p1", "/workspace/site").run().let { it as File }.isDirectory)
        } finally {
            manager.stopProcess(null)
        }
    }

    // The app-server's own requests go through RequestDispatcher kind 3: an approval waits in
    // pendingApprovals and reaches the chat as PermissionAsked; a method the app has no answer for is refused.
    @Test
    fun serverRequestsBecomePendingApprovalsAndUnknownOnesAreRefused() = runBlocking {
        // Completed by notificationHandler when the script reports the app's error reply to one of
        // its requests as a "refused" notification.
        val refused = CompletableDeferred<JsonElement?>()
        val manager = ProcessManager(
            listOf("node", "-e", appServer),
            File(temp.root, "workspace"),
            notificationHandler = { method, params -> if (method == "refused") refused.complete(params) },
        )
        try {
            withTimeout(20_000) {
                // UNDISPATCHED starts collecting before the request is sent, so the
                // PermissionAsked event that follows the request is not missed.
                val asked = async(start = CoroutineStart.UNDISPATCHED) { manager.events.first() }
                // The script writes its two requests before its own reply, so "ask" still succeeds
                // with { ok: true }.
                assertTrue(manager.request("ask", null).isSuccess)
                val request = (asked.await() as OpenCodeEvent.PermissionAsked).request
                // Request id 41 becomes "codex-approval-41", threadId t1 becomes the session id,
                // and a command approval is shown as a bash action.
                assertEquals(listOf("codex-approval-41", "t1", "bash"), listOf(request.id, request.sessionId, request.action))
                assertEquals(listOf("ls -la"), request.resources)
                assertEquals(ApprovalKind.COMMAND, manager.pendingApprovals.getValue("codex-approval-41").kind)
                // The app answers foo/bar with an error whose message the script hands back
                // through the "refused" notification.
                assertEquals("Method not supported: foo/bar", refused.await()!!.jsonObject.getValue("message").jsonPrimitive.content)
            }
        } finally {
            manager.stopProcess(null)
        }
    }

    // A Codex app-server holding one thread: thread/list and thread/read give it, turn/start answers
    // with an agent message computed from the prompt, turn/interrupt completes the running turn.
    private val threadServer = """
        const send = (m) => process.stdout.write(JSON.stringify({ jsonrpc: '2.0', ...m }) + '\n');
        const thread = { id: 'th1', name: 'Fix the build', preview: 'fix it', cwd: '/workspace/app', createdAt: 100, updatedAt: 200,
          turns: [{ id: 'tu0', items: [{ type: 'userMessage', id: 'u0', content: [{ type: 'text', text: 'fix it' }] }, { type: 'agentMessage', id: 'a0', text: 'Fixed' }] }] };
        require('readline').createInterface({ input: process.stdin }).on('line', (line) => {
          const m = JSON.parse(line); const p = m.params || {};
          if (!m.method) return;
          let result = {};
          if (m.method === 'thread/list') result = { data: [thread], nextCursor: null };
          if (m.method === 'thread/read' || m.method === 'thread/resume') result = { thread };
          if (m.method === 'model/list') result = { data: [{ id: 'gpt-5-codex', defaultReasoningEffort: 'high', isDefault: true }] };
          if (m.method === 'turn/start') result = { turn: { id: 'tu1', status: 'inProgress' } };
          send({ id: m.id, result });
          if (m.method === 'turn/start') send({ method: 'item/completed', params: { threadId: p.threadId, turnId: 'tu1',
            item: { type: 'agentMessage', id: 'a1', text: p.input[0].text.toUpperCase() + ' effort=' + p.effort + ' tier=' + p.serviceTier } } });
          if (m.method === 'turn/interrupt') send({ method: 'turn/completed', params: { threadId: p.threadId, turn: { id: p.turnId, status: 'interrupted' } } });
        });
    """.trimIndent()

    // The Codex chat backend lists and reads the app-server's threads, sends a prompt as a turn with the
    // default model's effort, shows the reply its notifications bring, and interrupts the running turn.
    @Test
    fun theCodexBackendListsReadsAndPromptsThreads() = runBlocking {
        val workspace = File(temp.root, "workspace")
        val manager = ProcessManager(listOf("node", "-e", threadServer), workspace)
        // Typed as ActiveChatSession, so the test reaches the backend only through that
        // interface's methods.
        val codex: app.session.ActiveChatSession =
            SessionHolder(manager, WorkspaceFiles(workspace, File(temp.root, "rootfs")) { StorageRoots(null, null) })
        try {
            withTimeout(20_000) {
                val listed = codex.listSessions(null).single()
                // createdAt 100 in the thread becomes 100_000 here, so the created time is read as
                // seconds and kept in milliseconds.
                assertEquals(listOf("th1", "Fix the build", "/workspace/app", 100_000L), listOf(listed.id, listed.title, listed.directory, listed.time.created))
                // The thread's one turn gives two messages: the user's "fix it" and the agent's
                // "Fixed".
                assertEquals(listOf("fix it", "Fixed"), codex.messages("th1").map { it.parts.single().text })

                // Collecting starts before the prompt, so the idle event of the interrupted turn
                // is seen.
                val idle = async(start = CoroutineStart.UNDISPATCHED) { codex.events().first { it is OpenCodeEvent.SessionIdle } }
                // The server replies to turn/start with running turn tu1, then sends an
                // item/completed whose agent text it builds from the prompt and the request's
                // effort and tier.
                codex.sendPrompt("th1", com.dalvaro.andcode.core.api.PromptRequest("make it pass"))
                // A turn is running, so the abort sends turn/interrupt; the server's
                // turn/completed with status interrupted brings the SessionIdle.
                assertTrue(codex.abortSession("th1"))
                assertEquals(OpenCodeEvent.SessionIdle("th1"), idle.await())
                // The turn's messages are published once its idle event is out.
                while (codex.messages("th1").size < 3) kotlinx.coroutines.delay(20)
                // "make it pass" comes back upper-cased; effort=high is the default model's
                // defaultReasoningEffort from model/list, and tier=default is the serviceTier the
                // request carried.
                assertEquals("MAKE IT PASS effort=high tier=default", codex.messages("th1").last().parts.single().text)
                // With no turn running, a second abort gives false.
                assertEquals(false, codex.abortSession("th1"))
            }
        } finally {
            manager.stopProcess(null)
        }
    }

    @Test
    fun aSessionsDiffListsTheWorkspacesChangedFilesWithTheirLineCounts() = runBlocking {
        val workspace = File(temp.root, "workspace").apply { mkdirs() }
        // runCommand runs in the guest path /workspace, which resolves to this test's workspace
        // folder, as git there sees the files written below.
        val manager = ProcessManager(listOf("codex"), workspace)
        val holder = SessionHolder(manager, WorkspaceFiles(workspace, File(temp.root, "rootfs")) { StorageRoots(null, null) })
        File(workspace, "a.txt").writeText("one\ntwo\n")
        File(workspace, "old.txt").writeText("one\ntwo\nthree\nfour\n")
        // old.txt is committed, then moved with git mv, so git sees the move as a rename to b.txt.
        manager.runCommand("/workspace", "git init -q && git add a.txt old.txt && git -c user.name=t -c user.email=t@t commit -qm init && git mv old.txt b.txt")
        // a.txt goes from "one two" to "one three four": two lines added, one removed.
        File(workspace, "a.txt").writeText("one\nthree\nfour\n")
        // new.txt was never added to git, so all of its three lines count as added.
        File(workspace, "new.txt").writeText("x\ny\nz\n")
        // b.txt keeps old.txt's four lines and gains one.
        File(workspace, "b.txt").appendText("five\n")
        // The diff for thread t1 with both other arguments null, keyed by each file's path.
        val changes = holder.sessionDiff("t1", null, null).associateBy { it.path }
        assertEquals(listOf("modified", 2, 1), changes.getValue("a.txt").let { listOf(it.status, it.added, it.removed) })
        assertEquals(listOf("added", 3, 0), changes.getValue("new.txt").let { listOf(it.status, it.added, it.removed) })
        // A renamed file is listed under its new path, with its line counts.
        assertEquals(listOf("renamed", 1, 0), changes.getValue("b.txt").let { listOf(it.status, it.added, it.removed) })
    }

    // The Codex backend's MCP servers are the CLI's (`codex mcp list --json`, here through a stand-in
    // CLI); removing one gives its name as one shell word, and a failing remove reports the CLI's output.
    @Test
    fun theCodexBackendListsAndRemovesTheClisMcpServers() = runBlocking {
        val cli = File(temp.root, "codex").apply {
            writeText(
                "#!/bin/sh\nif [ \"$2\" = list ]; then echo 'note [{\"name\":\"docs\",\"transport\":{\"url\":\"https://docs.test\"}}]'; exit 0; fi\n" +
                    "echo \"$# words: $3\"\n[ \"$3\" = \"it's mine\" ]\n",
            )
            setExecutable(true)
        }
        val workspace = File(temp.root, "workspace")
        val manager = ProcessManager(listOf("/usr/local/bin/codex"), workspace, shell = { listOf("/bin/sh", "-c", it.replace("/usr/local/bin/codex", cli.path)) })
        val codex = SessionHolder(manager, WorkspaceFiles(workspace, File(temp.root, "rootfs")) { StorageRoots(null, null) })
        // A server whose transport has a url is listed as remote, with that url.
        assertEquals(listOf(listOf("docs", "remote", "https://docs.test")), codex.mcpServers().map { listOf(it.name, it.type, it.url) })
        assertTrue(codex.disconnectMcpServer("it's mine"))
        val failure = runCatching { codex.disconnectMcpServer("other server") }.exceptionOrNull()
        assertEquals("3 words: other server", failure?.message)
    }
}
