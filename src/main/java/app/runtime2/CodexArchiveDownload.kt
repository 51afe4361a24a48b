/*
 * Downloads the release tarball for one ABI into a temporary cache file, checks it against the
 * release's integrity value, hands it to the result sink and returns the release version. The ABI
 * is looked up before any network call, and the tarball never outlives this call.
 */
package app.runtime2

import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient

internal class CodexArchiveDownload(
    private val abi: String,
    private val downloader: CodexDownloader,
    private val cacheDir: File,
    private val client: OkHttpClient,
    private val onProgress: (Long, Long?) -> Unit,
    private val resultSink: Result2,
    private val outputFile: File,
) {
    @Suppress("TooGenericExceptionCaught")
    suspend fun download(): String {
        val archiveList = CodexReleases.archiveList
        // An ABI missing from the list throws here, before the release lookup or any download
        // starts.
        val target = archiveList[abi] ?: throw IllegalArgumentException("Unsupported Android ABI for Codex: $abi")
        val release = withContext(Dispatchers.IO) {
            fetchCodexRelease(abi = abi, downloader = downloader)
        }
        val tempDir = File(cacheDir, "tmp").apply { mkdirs() }
        val tgz = File.createTempFile("codex-download-", ".tgz", tempDir)
        return try {
            downloadTarball(
                client = client,
                url = release.tarballUrl,
                outputFile = tgz,
                onProgress = onProgress,
            )
            verifyIntegrity(file = tgz, expected = release.integrity)
            // The tarball exists only while this call runs, since the finally block deletes it as
            // soon as the sink returns.
            resultSink.writeDownloadResult9(
                DownloadResult(
                    outputFile = outputFile,
                    tgzFile = tgz,
                    target = target,
                ),
            )
            release.version
        } finally {
            tgz.delete()
        }
    }
}
