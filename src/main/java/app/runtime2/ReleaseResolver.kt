/*
 * Fetches the Antigravity release for a CPU ABI over HTTP on the IO dispatcher. If that throws, it
 * falls back to a fixed version with a bundled asset, which exists only for arm64 and x86_64
 * aliases.
 */
package app.runtime2

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.OkHttpClient

object ReleaseResolver {
    @JvmStatic suspend fun resolveRelease(abi: String, client: OkHttpClient, url: HttpUrl): AntigravityRelease {
        return try {
            val releaseClient = AntigravityReleaseClient(client, url)
            withContext(Dispatchers.IO) { releaseClient.fetchRelease(abi) }
        } catch (exception: CancellationException) {
            // Rethrowing cancellation stops the coroutine instead of quietly using the fallback.
            throw exception
        } catch (_: Exception) {
            // Fall back to the bundled release when the lookup fails.
            val asset = when (abi) {
                "arm64-v8a", "aarch64" -> ReleaseAssets.arm64
                "x86_64", "amd64" -> ReleaseAssets.x86_64
                else -> error("Antigravity official Linux release does not support ABI $abi")
            }
            AntigravityRelease("1.5.27", asset)
        }
    }
}
