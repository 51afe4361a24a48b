/*
 * Holds the HTTP client and release endpoint, and rejects at construction any endpoint that is
 * neither HTTPS nor a loopback host.
 */
package app.runtime2

import kotlinx.serialization.json.Json
import okhttp3.HttpUrl
import okhttp3.OkHttpClient

class AntigravityReleaseClient(
    private val httpClient: OkHttpClient,
    private val endpoint: HttpUrl,
) {
    private val releases = Json { ignoreUnknownKeys = true }

    init {
        require(endpoint.isHttps || endpoint.host in LOCAL_HOSTS) { "Antigravity release API must use HTTPS" }
    }

    private companion object {
        /**
         * Maps a device ABI to the release archive name.
         */
        val ASSET_BY_ARCH = mapOf(
            "arm64-v8a" to "agy_cli_linux_arm64.tar.gz",
            "x86_64" to "agy_cli_linux_x64.tar.gz",
        )
        /**
         * Matches "sha256:" followed by exactly 64 lowercase hex characters.
         */
        val DIGEST_PATTERN = Regex("^sha256:[a-f0-9]{64}$")
        val LOCAL_HOSTS = setOf("127.0.0.1", "localhost", "::1")
    }
}
