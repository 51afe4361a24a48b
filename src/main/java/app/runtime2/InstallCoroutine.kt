/*
 * Installs packages into the controller's Linux environment and reports each progress message as
 * an installing state. On success it invalidates and refreshes the provider. The label of a
 * connected status then becomes the progress label; if there is none, the progress state is
 * InstallProgressNone. Any failure becomes a Failed state carrying the error message, or "Install
 * failed" when the error has none.
 */
package app.runtime2

import app.agent.Agent
import app.runtime.LinuxEnvironment
import kotlinx.coroutines.CoroutineScope

internal suspend fun installCoroutine(scope: CoroutineScope, controller: AntigravityController, packages: Set<Agent>, force: Boolean) {
    // ANTIGRAVITY is removed from the set first, so it never reaches LinuxEnvironment.install.
    runCatching { LinuxEnvironment.install(controller.environment, packages - Agent.ANTIGRAVITY, force, { message -> controller.state.value = AntigravityControllerState(isInstalling = true, progressLabel = message) }) }.fold(
            onSuccess = {
                val provider = controller.provider
                provider.cache.invalidate()
                provider.refresh()
                val connected = provider.statusTracker.state.value as? ConnectedState
                val message = connected?.label
                controller.state.value = AntigravityControllerState(isInstalling = true, progressLabel = message, progressState = if (message == null) InstallProgressNone else InstallProgressLabel(message))
            },
            onFailure = { throwable -> controller.state.value = AntigravityControllerState(progressState = Failed(throwable.message ?: "Install failed")) }
    )
}
