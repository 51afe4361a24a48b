/*
 * Holds the HTTP client and release endpoint, and rejects at construction any endpoint that is
 * neither HTTPS nor a loopback host.
 */
package app.runtime2

import kotlinx.serialization.json.Json
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request

class AntigravityReleaseClient(
    private val httpClient: OkHttpClient,
    private val endpoint: HttpUrl,
) {
    private val releases = Json { ignoreUnknownKeys = true }

    init {
        require(endpoint.isHttps || endpoint.host in LOCAL_HOSTS) { "Antigravity release API must use HTTPS" }
    }

    /**
     * The release the endpoint serves (GitHub's release form: tag and assets) with the archive of
     * [abi]; fails when the release lacks it or gives no SHA-256 digest for it.
     */
    fun fetchRelease(abi: String): AntigravityRelease {
        val name = ASSET_BY_ARCH[abi] ?: error("Antigravity official Linux release does not support ABI $abi")
        val request = Request.Builder().url(endpoint).header("Accept", "application/vnd.github+json").build()
        val release = httpClient.newCall(request).execute().use { response ->
            check(response.isSuccessful) { "Antigravity release lookup failed: HTTP ${response.code}" }
            releases.decodeFromString(GitHubReleaseDto.serializer(), response.body!!.string())
        }
        val asset = checkNotNull(release.assets.firstOrNull { it.name == name }) { "The Antigravity release has no $name" }
        val digest = checkNotNull(asset.digest?.takeIf { DIGEST_PATTERN.matches(it) }) { "The Antigravity release gives no SHA-256 for $name" }
        return AntigravityRelease(release.tagName.removePrefix("v"), AntigravityAsset(name, asset.downloadUrl, digest.removePrefix("sha256:"), asset.size))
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
