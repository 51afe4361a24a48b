/*
 * Two suspending helpers forward work to application services: one downloads a release asset into
 * a file, the other runs a project action.
 */
package app.dispatch

import app.api.ApiClientConfig
import app.runtime2.AntigravityAsset as LocalRuntimeReleaseAsset
import com.dalvaro.andcode.AndCodeApplication
import java.io.File
import kotlinx.coroutines.withContext

suspend fun downloadRelease(
    owner: ApiClientConfig,
    first: LocalRuntimeReleaseAsset,
    second: File,
    continuation: (Any?) -> Unit
) {
    // Forwards the asset's URL, SHA-256 and byte size with the target file and continuation.
    owner.downloadAsset(first.url, second, first.sha256, first.sizeBytes, continuation)
}

suspend fun runProjectAction(
    owner: AndCodeApplication,
    first: String,
    second: String,
    continuation: (Any?) -> Unit
): Any {
    val runner = owner.projectActionRunner
    // Runs the action on the runner's own IO dispatcher and returns its result.
    return withContext(runner.ioDispatcher) {
        runner.runAction(first, second, continuation)
    }
}
