/*
 * Checks the GitHub account lookup and the device sign-in flow without contacting GitHub. The
 * first test replaces the HTTP client inside ProviderHttpContext with one whose interceptor
 * answers every request in-process and records its URL and Authorization header in seen. The
 * second test starts a JDK HttpServer on a random loopback port and points the app at it through
 * system properties, which it clears afterwards. Both tests read the saved token and login back
 * from the shared PreferenceStore.
 */
package app.settings

import androidx.test.core.app.ApplicationProvider
import app.chat.ui.AppSettingsStore
import app.connection.ConnectionRepository
import app.i18n.DictionaryStore
import app.prefs.PreferenceStore
import app.runtime2.ApiClientConfig
import app.runtime2.ProviderRepository
import app.runtime2.RuntimeService
import app.session.ErrorStrings
import app.session.SessionManager
import com.dalvaro.andcode.core.api.ProtocolDetectingOpenCodeApi
import com.dalvaro.andcode.data.connection.ConnectionProfile
import com.sun.net.httpserver.HttpServer
import connection.ProfileConnection
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.InetSocketAddress
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The GitHub account check behind the GitHub settings (GET https://api.github.com/user with the saved token). */
@RunWith(RobolectricTestRunner::class)
class GitHubLoginTest {
    private val preferences = PreferenceStore(ApplicationProvider.getApplicationContext())
    /**
     * Each entry is "url authorization", one per intercepted request, so tests can check what was
     * sent and count the calls.
     */
    private val seen = mutableListOf<String>()

    /** The context's own client, answered here instead of by GitHub: 200 with the whole user object for "good", else 401. */
    private fun context() = ProviderHttpContext(preferences).also { context ->
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            val request = chain.request()
            seen += "${request.url} ${request.header("Authorization")}"
            // Only the exact header "Bearer good" is accepted. Any other token, or no header at
            // all, gets a 401 with a Bad credentials body.
            val ok = request.header("Authorization") == "Bearer good"
            val body = if (ok) """{"login":"octocat","id":1,"name":"The Octocat","plan":{"name":"free"}}""" else """{"message":"Bad credentials"}"""
            // The response is built in place, so no request leaves the process. OkHttp's
            // Response.Builder needs request, protocol, code and message, which is why an empty
            // message is still set.
            Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(if (ok) 200 else 401).message("")
                .body(body.toResponseBody("application/json".toMediaType())).build()
        }.build()
        // Reflection writes the interceptor-backed client into this instance's httpClient field,
        // so FetchGithubLogin uses it instead of the context's own client.
        ProviderHttpContext::class.java.getField("httpClient").apply { isAccessible = true }.set(context, client)
    }

    @Test
    fun theAccountIsReadAndItsLoginSavedOnlyForAnAcceptedToken() = runBlocking {
        // An accepted token returns the account and also saves its login under github_login.
        assertEquals(GitHubAccount("octocat"), FetchGithubLogin("good", context())())
        assertEquals(listOf("https://api.github.com/user Bearer good"), seen)
        assertEquals("octocat", preferences.prefs.getString("github_login", null))

        // The login is cleared first, so the following asserts show that a refused token saves
        // nothing.
        preferences.prefs.edit().remove("github_login").apply()
        assertNull(FetchGithubLogin("revoked", context())())
        // A null token makes no request: after the refused token, seen holds two entries in total.
        assertNull(FetchGithubLogin(null, context())())
        assertEquals(2, seen.size)
        assertNull(preferences.prefs.getString("github_login", null))
    }

    /**
     * GitHub's device flow as the settings' sign-in runs it (VerifyGithubTokenAction), against a
     * stand-in for GitHub on this machine: the code is published, the token polled for past
     * "authorization_pending", the account checked (FetchGithubLogin, which remembers its login), then the token saved; a token whose account
     * GitHub refuses is not saved and the error shows.
     */
    @Test
    fun theDeviceFlowSavesTheTokenOfAVerifiedAccountOnly() = runBlocking {
        // polls counts the token requests across both sign-ins. acceptedToken is what the token
        // endpoint hands out, and it is changed before the second run.
        var polls = 0
        var acceptedToken = "gho_first"
        val github = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            // route registers a handler that passes the form body and Authorization header to
            // answer, then writes back its status and body. The length sent is body.length, which
            // matches the bytes written for these ASCII bodies.
            fun route(path: String, answer: (String, String?) -> Pair<Int, String>) = createContext(path) { exchange ->
                val (code, body) = answer(exchange.requestBody.reader().readText(), exchange.requestHeaders.getFirst("Authorization"))
                exchange.sendResponseHeaders(code, body.length.toLong())
                exchange.responseBody.use { it.write(body.toByteArray()) }
            }
            route("/login/device/code") { form, _ ->
                check("client_id=test-client" in form)
                200 to """{"device_code":"dev-1","user_code":"ABCD-1234","verification_uri":"https://github.com/login/device","expires_in":60,"interval":1}"""
            }
            route("/login/oauth/access_token") { form, _ ->
                200 to if (polls++ % 2 == 0) """{"error":"authorization_pending"}"""
                else if ("device_code=dev-1" in form) """{"access_token":"$acceptedToken","token_type":"bearer"}""" else """{"error":"bad_verification_code"}"""
            }
            // Only gho_first belongs to a valid account, so the second run's gho_revoked is
            // refused with 401.
            route("/user") { _, auth -> if (auth == "Bearer gho_first") 200 to """{"login":"octocat","id":1}""" else 401 to """{"message":"Bad credentials"}""" }
            start()
        }
        val base = "http://127.0.0.1:${github.address.port}"
        // These properties send the flow's web and API base URLs and its client id to the local
        // server. They are process-wide, so finally clears them.
        listOf("andcode.github.url" to base, "andcode.github.api" to base, "andcode.github.client_id" to "test-client").forEach { (k, v) -> System.setProperty(k, v) }
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        val profile = ConnectionProfile(id = "server", name = "Server", baseUrl = base)
        val connections = ConnectionRepository(preferences, ProfileConnection(profile, ProtocolDetectingOpenCodeApi(profile)), emptyList())
        val settings = ProviderAuthViewModel2(
            SessionManager(connections, scope, null, null, ErrorStrings(app)), AppSettingsStore(preferences), RuntimeService(preferences),
            ProviderRepository(preferences), preferences, connections, DictionaryStore(app, preferences, scope),
            "rejected", "invalid", ApiClientConfig(), "base url", "empty", "failed",
        )
        val shown = mutableListOf<String?>()
        // The watcher collects every user code the auth state shows. This proves ABCD-1234 was
        // published, even though the state resets to its default after success.
        val watcher = scope.launch { settings.authState.collect { shown += it.deviceCode?.userCode } }
        try {
            VerifyGithubTokenAction(settings, null).invoke(this)
            assertEquals("gho_first", preferences.githubToken())
            assertEquals("octocat", preferences.prefs.getString("github_login", null))
            // After a successful sign-in the auth state returns to a default GitHubState, and
            // authSuccessCount becomes 1.
            assertEquals(GitHubState(), settings.authState.value)
            assertEquals(1, settings.authSuccessCount.value)
            assertTrue("ABCD-1234" in shown)

            // The second run receives a token whose account check fails. The earlier token stays
            // saved, the error is shown, and the success count stays at 1.
            acceptedToken = "gho_revoked"
            VerifyGithubTokenAction(settings, null).invoke(this)
            assertEquals("gho_first", preferences.githubToken())
            assertEquals("GitHub account could not be verified", settings.authState.value.error)
            assertEquals(1, settings.authSuccessCount.value)
        } finally {
            watcher.cancel()
            scope.cancel()
            github.stop(0)
            listOf("andcode.github.url", "andcode.github.api", "andcode.github.client_id").forEach(System::clearProperty)
        }
    }
}
