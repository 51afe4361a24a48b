/*
 * Runs the GitHub device-code sign-in for the view model and saves the token it yields. A device
 * code is requested and published in the auth state so it can be shown, then the token is polled
 * for and the account checked before anything is written. Any exception from these steps reaches
 * the failure branch as an error state.
 */
package app.settings

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation
import kotlinx.coroutines.flow.update

class VerifyGithubTokenAction(private val viewModel: ProviderAuthViewModel2) : suspend (CoroutineScope) -> Unit {
    /** The form the settings' launch builds (a coroutine body with no completion yet). */
    constructor(viewModel: ProviderAuthViewModel2, completion: Continuation<*>?) : this(viewModel)

    override suspend fun invoke(scope: CoroutineScope) {
        with(viewModel) {
            runCatching {
                val code = oauthManager.requestDeviceCode()

                authState.value = GithubAuthUiState(code, true)

                val token = oauthManager.pollForAccessToken(code.deviceCode, code.interval, code.expiresIn)

                val user = oauthManager.fetchAuthenticatedUser(token)
                // A null user stops here, because check throws, so the token is never saved and
                // the failure branch shows this message.
                check(user != null) { "GitHub account could not be verified" }

                // Store the trimmed token; a changed token invalidates the cached star status.
                val preferences = oauthManager.preferences
                // A blank or whitespace-only token becomes null, so the comparison and the write
                // below treat it as having no token.
                val stored = token.trim().takeIf { it.isNotEmpty() }
                if (stored != preferences.githubToken()) {
                    val editor = preferences.sharedPreferences.edit()
                    editor.remove("github_starred_cache")
                    editor.apply()
                    preferences.sharedPreferences.edit().putLong("github_star_status_checked_at", 0L).apply()
                }
                preferences.sharedPreferences.edit().putString("github_token", stored).apply()
            }.onSuccess {
                // Success resets the auth state to its defaults and bumps the success counter
                // before the optional callback runs.
                authState.value = GithubAuthUiState()
                authSuccessCount.update { it + 1 }
                onAuthorized?.invoke()
            }.onFailure { error ->
                authState.value = GithubAuthUiState(error = error.message ?: "GitHub authorization failed")
            }
        }
    }
}
