package caldalin

import app.prefs.PreferenceStore
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * The GitHub client of CaldaLinChecker: reads the project repository's star count and, when a
 * GitHub token is set, whether its user has starred the repository. A value that can't be read
 * comes back null.
 */
class SessionEvent(
    private val http: OkHttpClient,
    private val settings: PreferenceStore,
    /** owner/name of the repository, as in the project page's address. */
    private val repository: String = "owner/project",
    private val apiBaseUrl: String = "https://api.github.com",
) {
    /** Blocking; CaldaLinChecker calls it on the IO dispatcher. */
    fun fetch(): CaldaLinSnapshot {
        val count =
            runCatching {
                call("repos/$repository", null) { code, body ->
                    if (code != 200) null else (Json.parseToJsonElement(body) as? JsonObject)?.get("stargazers_count")?.jsonPrimitive?.intOrNull
                }
            }.getOrNull()
        val token = settings.githubToken()?.takeIf { it.isNotBlank() }
        // GitHub answers 204 when the user starred the repository and 404 when not.
        val starred =
            token?.let {
                runCatching {
                    call("user/starred/$repository", it) { code, _ ->
                        when (code) {
                            204 -> true
                            404 -> false
                            else -> null
                        }
                    }
                }.getOrNull()
            }
        return CaldaLinSnapshot(stargazersCount = count, starred = starred)
    }

    private fun <T> call(
        path: String,
        token: String?,
        read: (Int, String) -> T,
    ): T {
        val request =
            Request.Builder()
                .url(apiBaseUrl.trimEnd('/') + "/" + path)
                .header("Accept", "application/vnd.github+json")
                .apply { if (token != null) header("Authorization", "Bearer $token") }
                .build()
        return http.newCall(request).execute().use { response -> read(response.code, response.body?.string().orEmpty()) }
    }
}
