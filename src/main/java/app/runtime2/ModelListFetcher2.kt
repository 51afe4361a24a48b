/*
 * Requests the model list with caching disabled and JSON accepted, then hands the size-limited
 * body to ModelListParser2.
 */
package app.runtime2

import com.dalvaro.andcode.core.api.await
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request

/**
 * Fetches and parses the model IDs listed at `GET <baseUrl>/models`.
 *
 * The fetcher appends `/models` to [baseUrl] after trimming trailing slashes.
 * A non-blank [apiKey] is sent trimmed as `Authorization: Bearer …`.
 * Throws on an invalid [baseUrl] or an unsuccessful response; the caller catches.
 */
internal class ModelListFetcher2(
    private val baseUrl: String,
    private val config: ApiClientConfig,
    private val apiKey: String? = null,
) {
    suspend fun fetch(): List<String> {
        // Validation runs on the trimmed base before /models is appended, so a base ending in
        // "v1//" yields "…v1/models".
        val modelsUrl = baseUrl.trimEnd('/')
            .also { require(it.toHttpUrlOrNull() != null) { "Invalid base URL: $baseUrl" } }
            .let { "$it/models" }
        val request = Request.Builder()
            .url(modelsUrl)
            .cacheControl(ApiClientConfig.NO_STORE_CACHE_CONTROL)
            .header("Accept", "application/json")
            .apply {
                apiKey?.trim()?.takeIf { it.isNotEmpty() }?.let { header("Authorization", "Bearer $it") }
            }
            .get()
            .build()
        // use closes the response both on the normal return and when the status check throws.
        // config.maxCacheBytes is passed as the read limit for the body.
        config.client.newCall(request).await().use { response ->
            check(response.isSuccessful) { "HTTP ${response.code} from $modelsUrl" }
            return ModelListParser2.parseModelIds(
                ModelListParser2.readBodyLimited(response, config.maxCacheBytes),
                config.json,
            )
        }
    }
}
