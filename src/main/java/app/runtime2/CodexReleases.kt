/*
 * Codex's releases on the npm registry: each Android ABI's platform build is published under its
 * own dist-tag, and its tarball carries the binaries under package/vendor/<target triple>/bin/.
 * CodexDownloader reads a tag's package entry; fetchCodexRelease turns it into a CodexRelease, and
 * downloadTarball and verifyIntegrity fetch and check the tarball it names.
 */
package app.runtime2

import kotlinx.serialization.json.Json
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.File
import java.security.MessageDigest
import java.util.Base64

internal object CodexReleases {
    /** Android ABI -> the target triple of the binaries in the tarball. */
    val archiveList = mapOf(
        "arm64-v8a" to "aarch64-unknown-linux-musl",
        "x86_64" to "x86_64-unknown-linux-musl",
    )

    /** Android ABI -> the npm dist-tag of its platform build. */
    val distTags = mapOf(
        "arm64-v8a" to "linux-arm64",
        "x86_64" to "linux-x64",
    )
}

/** One Codex release for one ABI: its version and the tarball with its npm integrity value. */
internal data class CodexRelease(val version: String, val tarballUrl: String, val integrity: String)

/** What CodexArchiveDownload hands its sink: the tarball, its target triple and where the binaries go. */
internal data class DownloadResult(val outputFile: File, val tgzFile: File, val target: String)

/** Receives the verified tarball while it still exists. */
internal fun interface Result2 {
    fun writeDownloadResult9(result: DownloadResult)
}

/**
 * Reads package entries of Codex from the npm registry; the registry is the system property
 * andcode.npm.registry when set, else the public one.
 */
internal class CodexDownloader(
    private val client: OkHttpClient,
    private val registry: HttpUrl = (System.getProperty("andcode.npm.registry") ?: "https://registry.npmjs.org/").toHttpUrl(),
) {
    private val json = Json { ignoreUnknownKeys = true }

    fun fetchPackage(tag: String): NpmPackageDto {
        val url = registry.newBuilder().addPathSegment(PACKAGE).addPathSegment(tag).build()
        client.newCall(Request.Builder().url(url).header("Accept", "application/json").build()).execute().use { response ->
            check(response.isSuccessful) { "Codex release lookup failed: HTTP ${response.code}" }
            return json.decodeFromString(NpmPackageDto.serializer(), response.body!!.string())
        }
    }

    companion object {
        const val PACKAGE = "@openai/codex"
    }
}

/** The Codex release of [abi]'s platform build; fails when the registry gives no tarball for it. */
internal fun fetchCodexRelease(abi: String, downloader: CodexDownloader): CodexRelease {
    val tag = CodexReleases.distTags[abi] ?: throw IllegalArgumentException("Unsupported Android ABI for Codex: $abi")
    val entry = downloader.fetchPackage(tag)
    val dist = checkNotNull(entry.dist) { "Codex ${entry.version} has no tarball" }
    return CodexRelease(entry.version, dist.tarball, dist.integrity)
}

/**
 * Downloads [url] into [outputFile], reporting the bytes read and the total when known; [digest], when given, sees every
 * byte written (downloadVerified's SHA-256), and a failed reply fails with [failure].
 */
internal fun downloadTarball(
    client: OkHttpClient,
    url: String,
    outputFile: File,
    digest: MessageDigest? = null,
    failure: String = "Codex download failed",
    onProgress: (Long, Long?) -> Unit,
) {
    client.newCall(Request.Builder().url(url).build()).execute().use { response ->
        check(response.isSuccessful) { "$failure: HTTP ${response.code}" }
        val body = response.body!!
        val total = body.contentLength().takeIf { it >= 0 }
        var read = 0L
        body.byteStream().use { input ->
            outputFile.outputStream().use { output ->
                val buffer = ByteArray(64 * 1024)
                while (true) {
                    val n = input.read(buffer)
                    if (n < 0) break
                    digest?.update(buffer, 0, n)
                    output.write(buffer, 0, n)
                    read += n
                    onProgress(read, total)
                }
            }
        }
    }
}

/** Checks [file] against an npm integrity value ("sha512-<base64>", several separated by spaces). */
internal fun verifyIntegrity(file: File, expected: String) {
    val matches = expected.trim().split(Regex("\\s+")).any { entry ->
        val algorithm = when (entry.substringBefore('-').lowercase()) {
            "sha512" -> "SHA-512"
            "sha384" -> "SHA-384"
            "sha256" -> "SHA-256"
            "sha1" -> "SHA-1"
            else -> return@any false
        }
        val digest = MessageDigest.getInstance(algorithm)
        file.inputStream().use { input ->
            val buffer = ByteArray(64 * 1024)
            while (true) {
                val n = input.read(buffer)
                if (n < 0) break
                digest.update(buffer, 0, n)
            }
        }
        Base64.getEncoder().encodeToString(digest.digest()) == entry.substringAfter('-')
    }
    check(matches) { "Codex tarball failed its integrity check" }
}
