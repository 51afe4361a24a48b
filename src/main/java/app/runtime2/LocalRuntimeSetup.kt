/*
 * Under the owner's lock, brings the installed local runtime to a ready state and returns the
 * result. It reads the installed metadata, updates when the installer bundle offers a newer
 * version, and reinstalls when the port can't be reached. Otherwise it publishes a ready event to
 * the state flow. Missing metadata fails at once.
 */
package app.runtime2

import app.runtime.AgentRuntimeState
import app.runtime.RuntimeReadyEvent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.withLock

internal class LocalRuntimeSetup(private val owner: LocalRuntimeManager) {
    suspend operator fun invoke(scope: CoroutineScope): Result<AgentRuntimeState> = owner.scope.withLock {
        // Refresh the updater's metadata first; a failure here is ignored.
        runCatching { owner.updater?.let { it.client.fetchMetadata() } }
        val metadata = owner.readMetadata() ?: return@withLock Result.failure(
            IllegalStateException("Local runtime is not installed"),
        )
        val availableVersion = owner.installer?.bundle?.info()?.version
        // An update runs only when an updater exists and the installed version compares lower than
        // the bundled one. A failed update falls through to the port check below.
        val versionCompare = owner.updater != null && availableVersion != null &&
                VersionUtils.compareVersions(metadata.version, availableVersion) < 0
        if (versionCompare) {
            val updated = owner.performUpdate()
            if (updated.isSuccess) return@withLock updated
        }
        // Both port checks must fail before the runtime is stopped and installation is redone.
        if (!owner.portAvailable(metadata.port) && !owner.fallbackPortCheck()) {
            owner.runtimeLocator?.stop()
            return@withLock owner.ensureInstalled()
        }
        val ready = RuntimeReadyEvent(metadata.version, metadata.port)
        owner.stateFlow.value = ready
        Result.success(ready)
    }
}
