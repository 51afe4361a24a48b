package app.settings

import androidx.test.core.app.ApplicationProvider
import app.prefs.PreferenceStore
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The GitHub account check behind the GitHub settings (GET https://api.github.com/user with the saved token). */
@RunWith(RobolectricTestRunner::class)
class GitHubLoginTest {
    private val preferences = PreferenceStore(ApplicationProvider.getApplicationContext())
    private val seen = mutableListOf<String>()

    /** The context's own client, answered here instead of by GitHub: 200 with the whole user object for "good", else 401. */
    private fun context() = ProviderHttpContext(preferences).also { context ->
        val client = OkHttpClient.Builder().addInterceptor { chain ->
            val request = chain.request()
            seen += "${request.url} ${request.header("Authorization")}"
            val ok = request.header("Authorization") == "Bearer good"
            val body = if (ok) """{"login":"octocat","id":1,"name":"The Octocat","plan":{"name":"free"}}""" else """{"message":"Bad credentials"}"""
            Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(if (ok) 200 else 401).message("")
                .body(body.toResponseBody("application/json".toMediaType())).build()
        }.build()
        ProviderHttpContext::class.java.getField("httpClient").apply { isAccessible = true }.set(context, client)
    }

    @Test
    fun theAccountIsReadAndItsLoginSavedOnlyForAnAcceptedToken() = runBlocking {
        assertEquals(GitHubAccount("octocat"), FetchGithubLogin("good", context())())
        assertEquals(listOf("https://api.github.com/user Bearer good"), seen)
        assertEquals("octocat", preferences.prefs.getString("github_login", null))

        preferences.prefs.edit().remove("github_login").apply()
        assertNull(FetchGithubLogin("revoked", context())())
        assertNull(FetchGithubLogin(null, context())())
        assertEquals(2, seen.size)
        assertNull(preferences.prefs.getString("github_login", null))
    }
}
