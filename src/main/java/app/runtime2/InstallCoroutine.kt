/*
 * Installs packages into the controller's Linux environment and reports each progress message as
 * an installing state. On success it invalidates and refreshes the provider. The label of a
 * connected status then becomes the progress label; if there is none, the progress state is
 * InstallProgressNone. Any failure becomes a Failed state carrying the error message, or "Install
 * failed" when the error has none.
 */
package app.runtime2

import app.agent.Agent
import app.actions.ConnectedState
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

internal suspend fun installCoroutine(scope: CoroutineScope, controller: AntigravityController, packages: Set<Agent>, force: Boolean) {
    // ANTIGRAVITY is added to the set, so LinuxEnvironment.install brings agy in with the others.
    runCatching { LinuxEnvironment.install(controller.environment, packages + Agent.ANTIGRAVITY, force, { fraction, message -> controller.state.value = AntigravityControllerState(isInstalling = true, progressLabel = message, progress = fraction?.let { InstallingProgress(it, "") }) }) }.fold(
            onSuccess = {
                val provider = controller.provider
                provider.cache.invalidate()
                provider.refresh()
                val connected = provider.statusTracker.state.value as? ConnectedState
                val message = connected?.label
                controller.state.value = AntigravityControllerState(isInstalling = false, progressLabel = message, progressState = if (message == null) InstallProgressNone else InstallProgressLabel(message))
            },
            onFailure = { throwable -> controller.state.value = AntigravityControllerState(progressState = Failed(throwable.message ?: "Install failed")) }
    )
}

/**
 * The install as the suspend block that AntigravityInstallJob hands to the runtime work: its
 * [installTargets] are agent ids installed along with Antigravity (none when null).
 */
internal class InstallCoroutine(
    private val scope: CoroutineScope,
    private val controller: AntigravityController,
    private val installTargets: Set<String>?,
    private val force: Boolean,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Any?>?,
) : (Continuation<Unit>) -> Any? {
    override fun invoke(completion: Continuation<Unit>): Any? {
        val packages = installTargets.orEmpty().mapNotNullTo(HashSet()) { Agent.fromId(it) }
        val install: suspend () -> Unit = { installCoroutine(scope, controller, packages, force) }
        return install.startCoroutineUninterceptedOrReturn(completion)
    }
}
