/*
 * Runs CaldaLinChecker against an in-process HttpServer that answers the repository's star count
 * and the starred check, recording each request's path with its Authorization header. The first
 * test shows refresh fetching both values, caching the count and raising showThankYou, then
 * sending nothing more while the values are fresh. The second shows a failed count leaving the
 * snapshot and cache empty, and no starred request at all without a stored token.
 */
package caldalin

import androidx.test.core.app.ApplicationProvider
import app.prefs.PreferenceStore
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

/** CaldaLinChecker with its GitHub client against a local stand-in for the GitHub API. */
@RunWith(RobolectricTestRunner::class)
class CaldaLinCheckerTest {
    /**
     * Each entry is "path header", with "null" when no Authorization header was sent; the server's
     * thread writes while the test thread reads.
     */
    private val hits = CopyOnWriteArrayList<String>()
    /**
     * Set to 500 by a test to make the count request fail.
     */
    private var countStatus = 200
    private val server =
        HttpServer.create(InetSocketAddress("localhost", 0), 0).apply {
            createContext("/") { exchange ->
                val path = exchange.requestURI.path
                hits += path + " " + exchange.requestHeaders.getFirst("Authorization")
                val (code, body) =
                    when (path) {
                        "/repos/owner/project" -> countStatus to """{"stargazers_count":42}"""
                        "/user/starred/owner/project" -> 204 to ""
                        else -> 404 to ""
                    }
                // A length of -1 sends no body, which the 204 and 404 answers use.
                exchange.sendResponseHeaders(code, if (body.isEmpty()) -1 else body.length.toLong())
                if (body.isNotEmpty()) exchange.responseBody.write(body.toByteArray())
                exchange.close()
            }
            start()
        }
    private val preferences = PreferenceStore(ApplicationProvider.getApplicationContext())
    /**
     * Dispatchers.Unconfined starts the checker's coroutines on the calling thread with no
     * dispatcher hop until they first suspend.
     */
    private val checker =
        CaldaLinChecker(
            preferences,
            SessionEvent(OkHttpClient(), preferences, "owner/project", "http://localhost:${server.address.port}"),
            CoroutineScope(Dispatchers.Unconfined),
        )

    @After fun stop() = server.stop(0)

    @Test
    fun refreshFetchesCachesAndThanksForTheStar() = runBlocking {
        preferences.prefs.edit().putString("github_token", "tok").commit()
        checker.pendingStarredStatusCheck.set(true)
        checker.refresh()
        assertEquals(CaldaLinSnapshot(42, true), withTimeout(10_000) { checker.snapshot.first { it.stargazersCount != null } })
        withTimeout(10_000) { checker.showThankYou.first { it } }
        // Only the starred request carries "Bearer tok"; the count request goes out with no
        // Authorization header.
        assertEquals(listOf("/repos/owner/project null", "/user/starred/owner/project Bearer tok"), hits)
        assertEquals(42, preferences.cachedStarCount())

        checker.refresh() // both values are fresh: served from the cache
        assertEquals(2, hits.size)
    }

    @Test
    fun failedCountKeepsCacheStaleAndNoTokenMeansNoStarred() = runBlocking {
        countStatus = 500
        checker.refresh()
        // refresh returns before the request finishes, so the test waits for the hit and then 200
        // ms more for the response to be handled.
        withTimeout(10_000) { while (hits.isEmpty()) Thread.sleep(10) }
        Thread.sleep(200)
        assertEquals(CaldaLinSnapshot(null, null), checker.snapshot.value)
        assertEquals(null, preferences.cachedStarCount())
        assertFalse(hits.any { it.startsWith("/user/starred") })
        countStatus = 200
        checker.refresh()
        // No token is stored in this test, so starred stays null even once the count of 42
        // arrives.
        assertTrue(withTimeout(10_000) { checker.snapshot.first { it.stargazersCount == 42 } }.starred == null)
    }
}
