/*
 * Updates the Claude CLI and reports the outcome in UI state. It clears the earlier outcome, shows
 * an updating step, and probes the version before and after install. On success it records the
 * installed version, waits on awaitUpdate, then publishes the outcome; a failure shows an error
 * step.
 */
package app.runtime2

import com.dalvaro.andcode.R
import app.install.Installed
import kotlin.coroutines.Continuation

suspend fun updateClaudeJob(controller: ChatController) {
    controller._uiState.value = controller._uiState.value.copy(lastUpdate = null)
    controller.execute(InstallingStep(R.string.settingsLlmClaudeUpdating))
    val store = controller.store
    val result = runCatching {
        val previous = store.cli.probeVersion()
        store.cli.install()
        val version = store.cli.probeVersion() ?: error("Claude Code did not report a version after the update")
        // Updated is chosen only when a non-blank earlier version differs from the new one; a
        // missing or unchanged earlier version gives AlreadyLatest2.
        if (previous != null && previous.isNotBlank() && previous != version) Updated(previous, version) else AlreadyLatest2(version)
    }
    when {
        result.isSuccess -> {
            val outcome = result.getOrThrow()
            store.installState.value = Installed(outcome.version)
            controller.awaitUpdate()
            controller._uiState.value = controller._uiState.value.copy(lastUpdate = outcome)
        }
        // Falls back to the default error message when the exception has no message.
        result.isFailure -> controller.execute(FailedResult2(result.exceptionOrNull()?.message ?: controller.preferences.defaultErrorMessage()))
    }
}

/**
 * [updateClaudeJob] as the work RuntimeWork.runExclusive runs (ClaudeUpdateLauncher); the second
 * argument is the continuation slot of the compiled form and goes unused.
 */
class UpdateClaudeJob(private val controller: ChatController, @Suppress("UNUSED_PARAMETER") completion: Continuation<*>?) : suspend () -> Unit {
    override suspend fun invoke() = updateClaudeJob(controller)
}
