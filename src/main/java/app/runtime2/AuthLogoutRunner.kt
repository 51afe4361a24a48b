/*
 * Runs the CLI logout command, then always marks auth signed out and fires onSignedOut before
 * awaiting the controller's refreshed state.
 */
package app.runtime2

class AuthLogoutRunner(
    private val owner: ChatController,
) {
    suspend fun run() {
        val bridge = owner.store.host.auth
        RuntimeCommandRunner(bridge.workDir, bridge.environment, bridge.launcher, 60L).execute(
            "/usr/bin/claude auth logout",
            60L,
        )
        bridge.mutableStatus.value = AuthSignedOut
        bridge.onSignedOut.invoke()
        owner.awaitUpdate()
    }
}
