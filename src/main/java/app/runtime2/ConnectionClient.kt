/*
 * Asks the release host for the published local runtime (a LocalRuntimeRelease as JSON). The
 * host's address comes from the settings snapshot ("local_runtime_release_url"); with none set
 * there is nothing to ask and the answer is null.
 */
package app.runtime2

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import okhttp3.OkHttpClient
import okhttp3.Request

class ConnectionClient(
    private val httpClient: OkHttpClient,
    private val settings: () -> Any?,
) {
    @Volatile
    var latest: LocalRuntimeRelease? = null
        private set

    suspend fun fetchMetadata(): LocalRuntimeRelease? = withContext(Dispatchers.IO) {
        val url = (settings() as? Map<*, *>)?.get(RELEASE_URL_KEY) as? String ?: return@withContext null
        httpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
            check(response.isSuccessful) { "Runtime release request failed: HTTP ${response.code}" }
            json.decodeFromString(LocalRuntimeRelease.serializer(), response.body!!.string())
        }.also { latest = it }
    }

    companion object {
        const val RELEASE_URL_KEY = "local_runtime_release_url"
        private val json = Json { ignoreUnknownKeys = true }
    }
}
