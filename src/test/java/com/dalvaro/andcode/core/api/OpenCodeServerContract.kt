/*
 * Runs one suite of tests against whichever server a subclass starts, with the subclass supplying
 * the client, the protocol detection must find, the sessions' directory and, optionally, a model.
 * Tests that read events call listen first. It launches a collector on this instance's IO scope
 * that appends to the shared events list, and returns only once ServerConnected has arrived.
 * awaitEvent and streamedText then read that list from the test's thread. The @After cancel ends
 * the collector after each test, and JUnit builds a new instance for each test method, so each
 * test starts with an empty list.
 */
package com.dalvaro.andcode.core.api

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The jobs every OpenCode server serves, run through the app's ProtocolDetectingOpenCodeApi: the
 * subclasses start a server of one protocol and say which protocol detection must find.
 */
abstract class OpenCodeServerContract {
    abstract val api: ProtocolDetectingOpenCodeApi
    abstract val expectedProtocol: OpenCodeProtocol
    /**
     * Passed to session creation, listing, renaming and deletion, so the sessions a test makes are
     * filed under it.
     */
    abstract val directory: String

    /** The prompt's model, where the server needs one. */
    open val providerId: String? = null
    /**
     * Both stay null unless overridden, so prompt() then sends a request that names no model.
     */
    open val modelId: String? = null

    /**
     * The SupervisorJob keeps one failed child from cancelling the scope's other children.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * The collector appends from an IO thread while the test's thread iterates. Iterating this
     * list works on a snapshot, so it never throws ConcurrentModificationException.
     */
    protected val events = CopyOnWriteArrayList<OpenCodeEvent>()

    @After
    fun stopEvents() = scope.cancel()

    /**
     * Call this before sending a prompt, or that prompt's events may arrive before the collector
     * is attached.
     */
    protected suspend fun listen() {
        scope.launch { runCatching { api.events().collect { events += it } } } // cancelling the call ends the stream with a socket error
        awaitEvent { it == OpenCodeEvent.ServerConnected }
    }

    /**
     * Each pass scans the whole list from its start, so an event that came before the call still
     * matches and the first match is returned. After 30 s withTimeout throws instead.
     */
    protected suspend fun awaitEvent(predicate: (OpenCodeEvent) -> Boolean): OpenCodeEvent = withTimeout(30_000) {
        while (true) {
            events.firstOrNull(predicate)?.let { return@withTimeout it }
            delay(20)
        }
        @Suppress("UNREACHABLE_CODE") error("unreachable")
    }

    /** The session's text parts as the events build them: an update replaces a part, a delta appends. */
    private fun streamedText(sessionId: String): String {
        // Insertion order keeps parts in the order they first appeared. A delta for a part with no
        // update yet starts from an empty string: an update "four" then a delta " three" on the
        // same part gives "four three".
        val parts = LinkedHashMap<String, String>()
        events.forEach { event ->
            when {
                event is OpenCodeEvent.MessagePartUpdated && event.part.sessionId == sessionId && event.part.type == "text" ->
                    parts[event.part.id] = event.part.text.orEmpty()
                event is OpenCodeEvent.MessagePartDelta && event.sessionId == sessionId && event.field == "text" ->
                    parts[event.partId] = parts[event.partId].orEmpty() + event.delta
            }
        }
        // Parts are separated by newlines, so a contains() check only matches text within one
        // part.
        return parts.values.joinToString("\n")
    }

    protected fun prompt(text: String) = PromptRequest(text = text, providerId = providerId, modelId = modelId)

    @Test
    fun detectsTheProtocolAndReportsHealth() = runBlocking {
        // Called before reading api.protocol, which then holds the protocol found by this request.
        val health = api.health()
        assertTrue(health.ok)
        assertTrue(health.version.isNotBlank())
        assertEquals(expectedProtocol, api.protocol)
    }

    @Test
    fun createsListsRenamesAndDeletesASession() = runBlocking {
        val created = api.createSession(directory, "first title")
        assertEquals("first title", created.title)
        assertTrue(api.sessions(directory).any { it.id == created.id })
        assertEquals("second title", api.renameSession(created.id, "second title", directory).title)
        assertEquals("second title", api.session(created.id).title)
        assertTrue(api.deleteSession(created.id, directory))
        assertFalse(api.sessions(directory).any { it.id == created.id })
    }

    @Test
    fun streamsThePromptsReplyAsEventsAndKeepsItAsMessages() = runBlocking {
        listen()
        val session = api.createSession(directory, "reply")
        // The expected reply is the prompt's words in reverse order, checked both in the streamed
        // text and in the stored messages.
        api.promptAsync(session.id, prompt("one two three four"))
        awaitEvent { it is OpenCodeEvent.SessionIdle && it.sessionId == session.id }
        assertTrue(events.any { it is OpenCodeEvent.MessagePartDelta && it.sessionId == session.id })
        assertTrue(streamedText(session.id).contains("four three two one"))
        val messages = api.messages(session.id)
        // distinct() keeps first appearances, so this also requires the user message to come
        // before the assistant's.
        assertEquals(listOf("user", "assistant"), messages.map { it.info.role }.distinct())
        assertEquals("one two three four", messages.first().parts.first { it.type == "text" }.text)
        assertEquals("four three two one", messages.last().parts.first { it.type == "text" }.text)
    }

    @Test
    fun abortStopsARunningReply() = runBlocking {
        listen()
        val session = api.createSession(directory, "abort")
        api.promptAsync(session.id, prompt((1..400).joinToString(" ") { "w$it" }))
        // Waits for the first delta so the abort hits a reply already in progress.
        awaitEvent { it is OpenCodeEvent.MessagePartDelta && it.sessionId == session.id }
        assertTrue(api.abortSession(session.id))
        awaitEvent { it is OpenCodeEvent.SessionIdle && it.sessionId == session.id }
        val reply = api.messages(session.id).last()
        // A missing error makes the left side null, which is not true, so an aborted reply must
        // carry an error.
        assertTrue(reply.info.error?.isAbort() == true)
        assertFalse(reply.parts.any { it.text.orEmpty().endsWith("w1") })
    }
}
