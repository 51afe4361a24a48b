/*
 * Builds a SessionManager over two live servers that are started once for the whole class, each
 * wrapped as a profile connection, with catalog caches in a temp folder. The first test creates
 * sessions on both servers with interleaved creation times. It then waits for the merged list and
 * for the selected runtime's full load, and checks the errors and the history cache. The second
 * test points a connection at a port where nothing listens and checks that cached sessions are
 * shown. Each test owns a supervised IO scope and cancels it in finally, so the manager's work
 * stops.
 */
package app.session

import androidx.test.core.app.ApplicationProvider
import android.app.Application
import app.connection.ConnectionRepository
import app.prefs.PreferenceStore
import com.dalvaro.andcode.core.api.OpenCodeSession
import com.dalvaro.andcode.core.api.ProtocolDetectingOpenCodeApi
import com.dalvaro.andcode.core.api.TestServers
import com.dalvaro.andcode.data.connection.ConnectionProfile
import connection.ProfileConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The session manager over two OpenCode V2 servers (the stand-in), as AppDefinitions case 7 builds it. */
@RunWith(RobolectricTestRunner::class)
class SessionManagerTest {
    @get:Rule val dir = TemporaryFolder()

    private val app = ApplicationProvider.getApplicationContext<Application>()
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * The profile's id doubles as its name, and the API is built from that same profile.
     */
    private fun connection(id: String, baseUrl: String): ProfileConnection {
        val profile = ConnectionProfile(id = id, name = id, baseUrl = baseUrl)
        return ProfileConnection(profile, ProtocolDetectingOpenCodeApi(profile))
    }

    private fun manager(scope: CoroutineScope, selected: ActiveChatSession, others: List<ActiveChatSession>) = SessionManager(
        ConnectionRepository(PreferenceStore(app), selected, others),
        scope,
        CatalogCache(dir.root, json, 1),
        CatalogCache(dir.root, json, 0),
        ErrorStrings(app),
    )

    /**
     * Polls every 20 ms for up to 20 seconds; a timeout, like any exception from check, is
     * rethrown as an AssertionError naming what was awaited.
     */
    private suspend fun await(what: String, check: () -> Boolean) {
        runCatching { withTimeout(20_000) { while (!check()) delay(20) } }.onFailure { throw AssertionError("timed out: $what") }
    }

    @Test
    fun sessionsOfEveryRuntimeAreMergedNewestFirstAndTheSelectedOneIsLoaded() = runBlocking {
        val first = connection("first", serverA.baseUrl)
        val second = connection("second", serverB.baseUrl)
        // The 5 ms gaps give the three sessions distinct creation times, so newest-first merging
        // orders them newest, mine, older across both runtimes.
        val older = second.createSession("older", null)
        delay(5)
        val mine = first.createSession("mine", null)
        delay(5)
        val newest = second.createSession("newest", null)
        // SupervisorJob keeps one failed child from cancelling the manager's other work.
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        try {
            val manager = manager(scope, first, listOf(second))
            await("merged list") { manager.sessionEntriesFlow.value.size == 3 }
            assertEquals(
                listOf("second" to newest.id, "first" to mine.id, "second" to older.id),
                manager.sessionEntriesFlow.value.map { it.runtimeId to it.session.id },
            )
            await("full load") { manager.state.value.health != null && !manager.state.value.isRefreshing }
            val state = manager.state.value
            // Only the selected runtime's session reaches the state, while the merged flow holds
            // all three.
            assertEquals(listOf(mine.id), state.sessions.map { it.id })
            assertEquals(listOf(mine.id), state.runtimeSessions.map { it.id })
            // The stand-in serves no provider or agent list: each failed load leaves its own message.
            val errors = state.errorMessage.orEmpty().lines()
            assertTrue(errors.toString(), errors.any { it.startsWith("Could not load providers: ") })
            assertTrue(errors.toString(), errors.any { it.startsWith("Could not load agents: ") })
            // The fetched list went to the history cache for the next start.
            assertEquals(listOf(mine.id), CatalogCache(dir.root, json, 0).cachedSessions("first")?.map { it.id })
        } finally {
            scope.cancel()
        }
    }

    @Test
    fun aRuntimeThatDoesNotAnswerShowsItsCachedSessions() = runBlocking {
        // freePort gives a port where nothing listens, so every fetch from this runtime fails.
        val down = connection("down", "http://127.0.0.1:${TestServers.freePort()}")
        val cached = listOf(OpenCodeSession(id = "ses_cached", title = "from last time"))
        // The cache is seeded before the manager starts, so its first load can fall back to these
        // sessions.
        CatalogCache(dir.root, json, 0).storeSessions("down", cached)
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        try {
            val manager = manager(scope, down, emptyList())
            await("cached sessions") { manager.state.value.sessions == cached }
            // The extra 200 ms gives the failed fetch time to finish, so the checks below see its
            // effect.
            delay(200)
            // A failed fetch neither empties the shown list nor enters the merged one.
            assertEquals(cached, manager.state.value.sessions)
            assertEquals(emptyList<RuntimeSessionRef>(), manager.sessionEntriesFlow.value)
        } finally {
            scope.cancel()
        }
    }

    companion object {
        private lateinit var serverA: TestServers.Server
        private lateinit var serverB: TestServers.Server

        @BeforeClass
        @JvmStatic
        fun startServers() {
            // Both servers are shared by all tests, and sessions created in one test remain on
            // them.
            serverA = TestServers.v2StandIn()
            serverB = TestServers.v2StandIn()
        }

        @AfterClass
        @JvmStatic
        fun stopServers() {
            serverA.close()
            serverB.close()
        }
    }
}
