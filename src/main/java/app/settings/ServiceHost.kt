/*
 * Where the GitHub integration keeps its data: the token, the login, the star cache and the time
 * of the last star check live in the app's preferences. It also runs GitHub's OAuth device flow
 * (VerifyGithubTokenAction): a device code, the token polled for with it, and the account the
 * token belongs to. The OAuth app's client id and the two GitHub addresses are settings: the
 * system properties andcode.github.client_id, andcode.github.url and andcode.github.api.
 */
package app.settings

import app.prefs.PreferenceStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

class ServiceHost(val preferences: PreferenceStore) {
    private val client = OkHttpClient()
    private val json = Json { ignoreUnknownKeys = true }
    private val loginUrl get() = (System.getProperty("andcode.github.url") ?: "https://github.com").trimEnd('/')
    private val clientId get() = System.getProperty("andcode.github.client_id")?.takeIf { it.isNotBlank() }
        ?: throw IOException("GitHub sign-in is not configured")

    private suspend fun post(path: String, vararg fields: Pair<String, String>): String = withContext(Dispatchers.IO) {
        val form = FormBody.Builder().apply { fields.forEach { (name, value) -> add(name, value) } }.build()
        val request = Request.Builder().url(loginUrl + path).header("Accept", "application/json").post(form).build()
        client.newCall(request).execute().use { response ->
            val body = response.body?.string().orEmpty()
            if (!response.isSuccessful) throw IOException("GitHub answered HTTP ${response.code}")
            body
        }
    }

    /** Starts the device flow for access to the user's repositories. */
    suspend fun requestDeviceCode(): DeviceCode =
        json.decodeFromString(DeviceCode.serializer(), post("/login/device/code", "client_id" to clientId, "scope" to "repo"))

    /**
     * Polls every [interval] seconds until the user has entered the code (the token), refused it
     * or let it expire ([expiresIn] seconds); slow_down lengthens the interval by five seconds.
     */
    suspend fun pollForAccessToken(deviceCode: String, interval: Int, expiresIn: Int): String {
        var wait = interval.coerceAtLeast(1) * 1000L
        val deadline = System.currentTimeMillis() + expiresIn * 1000L
        while (System.currentTimeMillis() < deadline) {
            delay(wait)
            val answer = json.parseToJsonElement(
                post("/login/oauth/access_token", "client_id" to clientId, "device_code" to deviceCode,
                    "grant_type" to "urn:ietf:params:oauth:grant-type:device_code"),
            ).jsonObject
            answer.string("access_token")?.let { return it }
            when (val error = answer.string("error")) {
                "authorization_pending" -> Unit
                "slow_down" -> wait += 5000L
                else -> throw IOException(answer.string("error_description") ?: error ?: "GitHub authorization failed")
            }
        }
        throw IOException("The GitHub code expired")
    }

    /** The account [token] belongs to (its login remembered), or null when GitHub does not accept the token. */
    suspend fun fetchAuthenticatedUser(token: String): GitHubAccount? = FetchGithubLogin(token, ProviderHttpContext(preferences))()

    private fun JsonObject.string(name: String) = this[name]?.jsonPrimitive?.contentOrNull
}

/** GitHub's API address: the setting andcode.github.api, else api.github.com. */
internal fun githubApiUrl(): String = (System.getProperty("andcode.github.api") ?: "https://api.github.com").trimEnd('/')
