package app.runtime2

import app.storage.StorageRoots
import app.workspace.WorkspaceFiles
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CodexAppServerCommandTest {
    @get:Rule val temp = TemporaryFolder()

    // An app-server over newline-delimited JSON-RPC: "fail" gets an error, "quit" ends the process
    // without a reply, every other method gets a result.
    private val appServer = """
        require('readline').createInterface({ input: process.stdin }).on('line', (line) => {
          const m = JSON.parse(line);
          if (m.method === 'quit') process.exit(3);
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
            val catalog = withTimeout(20_000) { ParallelStatusLoader(session)(this) }
            val model = catalog.all.single().models.getValue("gpt-5-codex")
            assertEquals("GPT-5 Codex", model.name)
            assertEquals("priority", model.speedTierId)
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
                assertEquals(true, forwardCommand(holder, "thread/list"))
                assertEquals(false, forwardCommand(holder, "fail"))
                // The process exits with the request unanswered: the request fails instead of hanging.
                assertEquals(false, forwardCommand(holder, "quit"))
                assertEquals(3, manager.awaitExit())
            }
            assertTrue(WorkspaceSetupJob(holder, "p1", "/workspace/site").run().let { it as File }.isDirectory)
        } finally {
            manager.stopProcess(null)
        }
    }

    @Test
    fun aSessionsDiffListsTheWorkspacesChangedFilesWithTheirLineCounts() = runBlocking {
        val workspace = File(temp.root, "workspace").apply { mkdirs() }
        val manager = ProcessManager(listOf("codex"), workspace)
        val holder = SessionHolder(manager, WorkspaceFiles(workspace, File(temp.root, "rootfs")) { StorageRoots(null, null) })
        File(workspace, "a.txt").writeText("one\ntwo\n")
        manager.runCommand("/workspace", "git init -q && git add a.txt && git -c user.name=t -c user.email=t@t commit -qm init")
        File(workspace, "a.txt").writeText("one\nthree\nfour\n")
        File(workspace, "new.txt").writeText("x\ny\nz\n")
        val changes = holder.sessionDiff(null, null, null).associateBy { it.path }
        assertEquals(listOf("modified", 2, 1), changes.getValue("a.txt").let { listOf(it.status, it.added, it.removed) })
        assertEquals(listOf("added", 3, 0), changes.getValue("new.txt").let { listOf(it.status, it.added, it.removed) })
    }
}
