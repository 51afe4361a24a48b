/*
 * Refreshes the controller's CLI and sign-in state. With an installed CLI, it republishes cached
 * metadata, then reads the current account, reset a stale signed-in status and clear the pending
 * login prompt. It ends with the store's health check and one copied state update.
 */
package app.runtime2

import kotlinx.serialization.decodeFromString

class AuthStatusUpdate(private val owner: ChatController) {
    public suspend fun run() {
        val cliVersion = owner.settings.cliVersion()
        if (cliVersion != null) {
            val settings = owner.settings
            // A missing, unreadable or malformed metadata file yields null here, so the published
            // metadata falls back to an empty map.
            val cached = runCatching {
                settings.json.decodeFromString<Map<String, String>>(settings.metadataFile.readText())
            }.getOrNull()
            var metadata = emptyMap<String, String>()
            // Cached metadata only counts when it was written for the installed CLI version.
            if (cached != null && cached["@cliVersion"] == settings.cliVersion()) {
                val withoutVersion = cached.toMutableMap()
                withoutVersion.remove("@cliVersion")
                metadata = withoutVersion.toMap()
            }
            settings.cliMetadata.value = metadata
        }
        // The status is captured before the account lookup, so the identity check below only
        // resets the status seen here, not one set during the lookup.
        val observed = owner.settings.auth.status.value
        val account = if (cliVersion != null) owner.settings.auth.currentAccount() else null
        if (cliVersion != null && account == null) {
            val auth = owner.settings.auth
            // A signed-in status without an account is stale; reset it unless it changed meanwhile.
            synchronized(auth.lock) {
                if (observed is AuthSignedIn && auth.mutableStatus.value === observed) {
                    auth.mutableStatus.value = AuthSignedOut
                }
            }
        }
        if (account != null) {
            owner.settings.loginPromptPending.set(false)
        }
        owner.store.health()
        val mutableState = owner.mutableState
        // Install becomes CliInstalled when a version exists; without one, an in-progress
        // CliInstalling is kept, and anything else becomes CliNotInstalled.
        mutableState.value = mutableState.value.copy(
            installed = cliVersion != null,
            version = cliVersion,
            install = if (cliVersion != null) CliInstalled(cliVersion)
            else if (mutableState.value.install is CliInstalling) mutableState.value.install
            else CliNotInstalled,
            signedInAccount = account,
        )
    }
}
