/*
 * Tests SessionGroupArchiver and ChatDedupCollector using ActiveChatSession fakes built with
 * java.lang.reflect.Proxy. Each fake answers getId with its own id, logs every other call into the
 * shared calls list as "runtime method chatId", and returns whatever its lambda gives. The tests
 * check that results come out grouped by runtime, that failure kinds and messages are kept per
 * chat, and that the merged archive list drops repeats and puts the newest first.
 */
package app.archive

import app.session.ActiveChatSession
import com.dalvaro.andcode.core.api.OpenCodeSession
import com.dalvaro.andcode.core.api.OpenCodeTime
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import java.lang.reflect.Proxy

/** Restoring and deleting archived chats, grouped by the runtime that holds them. */
class SessionGroupArchiverTest {
    /**
     * Fakes append to this list under a lock, so calls made from concurrent coroutines cannot
     * corrupt it.
     */
    private val calls = mutableListOf<String>()

    /** A runtime's session whose repository calls answer through [answer] (by method and chat id). */
    private fun runtime(id: String, answer: (String, String) -> Any): ActiveChatSession =
        Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ActiveChatSession::class.java)) { _, method, args ->
            if (method.name == "getId") {
                id
            } else {
                // The fake assumes every method besides getId takes the chat id as its first
                // argument.
                val chatId = args[0] as String
                synchronized(calls) { calls += "$id ${method.name} $chatId" }
                answer(method.name, chatId)
            }
        } as ActiveChatSession

    private fun chat(runtimeId: String, id: String) = ArchivedChat(runtimeId, null, OpenCodeSession(id))

    /**
     * The archiver gets the coroutineScope's scope, and runBlocking returns only after every child
     * it started has finished.
     */
    private fun run(chats: List<ArchivedChat>, runtimes: List<ActiveChatSession>, operation: SessionOperation) =
        runBlocking { coroutineScope { SessionGroupArchiver(chats, runtimes, operation)(this) } }

    @Test
    fun restoreRunsEachChatThroughItsRuntime() {
        val a = runtime("a") { _, id -> OpenCodeSession(id) }
        val b = runtime("b") { _, id -> OpenCodeSession(id) }
        val chats = listOf(chat("a", "1"), chat("b", "2"), chat("a", "3"))
        val results = run(chats, listOf(a, b), ArchiveOperation)
        // Results group by runtime: a's chats 1 and 3 in their list order, then b's chat 2. The
        // calls are compared as a set because their order across runtimes can vary.
        assertEquals(listOf("1", "3", "2"), results.map { it.chat.session.id })
        assertEquals(listOf(null, null, null), results.map { it.failure })
        assertEquals(setOf("a unarchiveSession 1", "a unarchiveSession 3", "b unarchiveSession 2"), calls.toSet())
    }

    @Test
    fun failuresAreKeptPerChat() {
        val a =
            runtime("a") { _, id ->
                when (id) {
                    "1" -> throw UnsupportedOperationException("session delete")
                    "2" -> throw IllegalStateException(" ")
                    else -> throw IllegalStateException("HTTP 500")
                }
            }
        // Chat 4 names a runtime absent from the list, so it fails as ERROR with no message. The
        // blank message " " also comes back as null, and UnsupportedOperationException maps to
        // UNSUPPORTED.
        val results = run(listOf(chat("a", "1"), chat("a", "2"), chat("a", "3"), chat("gone", "4")), listOf(a), DeleteOperation)
        assertEquals(
            listOf(FailureKind.UNSUPPORTED to "session delete", FailureKind.ERROR to null, FailureKind.ERROR to "HTTP 500", FailureKind.ERROR to null),
            results.map { it.failure to it.errorMessage },
        )
        assertEquals(3, calls.size) // no runtime "gone": its chat is never tried
    }

    @Test
    fun theArchiveListJoinsEveryRuntimeDropsRepeatsAndPutsTheNewestFirst() {
        fun lister(id: String, sessions: () -> List<OpenCodeSession>): ActiveChatSession =
            Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ActiveChatSession::class.java)) { _, method, _ ->
                when (method.name) {
                    "getId" -> id
                    "getAgent" -> null
                    else -> sessions()
                }
            } as ActiveChatSession
        fun session(id: String, created: Long, updated: Long? = null, archived: Long? = null) =
            OpenCodeSession(id, time = OpenCodeTime(created, updated, archived = archived))
        // The expected order archived (40), edited (30), old (10) fits sorting by the latest of
        // each session's three times. "again" repeats old under the same runtime id and appears
        // once, and the failing runtime b adds nothing without failing the list.
        val a = lister("a") { listOf(session("old", 10), session("archived", 5, 6, 40), session("edited", 1, 30)) }
        val again = lister("a") { listOf(session("old", 10)) }
        val down = lister("b") { throw java.io.IOException("offline") }

        val chats = runBlocking { coroutineScope { ChatDedupCollector(listOf(a, again, down))(this) } }
        assertEquals(listOf("archived", "edited", "old"), chats.map { it.session.id })
    }
}
