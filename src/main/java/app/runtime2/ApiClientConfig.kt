/*
 * Groups an OkHttp client, a lenient JSON parser, a 4 MiB byte limit and a no-store, no-cache
 * CacheControl.
 */
package app.runtime2

import kotlinx.serialization.json.Json
import okhttp3.CacheControl
import okhttp3.OkHttpClient

class ApiClientConfig(
    val client: OkHttpClient = OkHttpClient(),
) {
    /**
     * With ignoreUnknownKeys, fields in the input that no target class declares are skipped
     * instead of failing decoding.
     */
    val json: Json = Json { ignoreUnknownKeys = true }

    val byteLimit: Long = 4194304L

    /** [byteLimit] under the name the model-list fetcher reads. */
    val maxCacheBytes: Long get() = byteLimit

    companion object {
        val NO_CACHE: CacheControl = CacheControl.Builder().noStore().noCache().build()
        val NO_STORE_CACHE_CONTROL: CacheControl get() = NO_CACHE

        /** The download progress that SpeedMonitor publishes (DispatchFunction 28 reads it). */
        val state get() = SpeedMonitor.flow
    }
}

/** The settings view model's model fetcher (AppDefinitions case 27) under the name the Koin module builds. */
typealias ProviderApiClient = ApiClientConfig
