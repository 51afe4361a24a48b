/*
 * Renders the provider sign-in screen by turning runtime status, the latest runtime operation and
 * several auth states into plain values for ProviderAuthScreen. User actions go back as method
 * references and small lambdas to ConnectionViewModel, codexAuth, accountManager and both
 * provider-auth view models. The Claude and Codex selection callbacks share selectedItem. Each one
 * writes the chosen item there before it refreshes its own provider. External links all go through
 * openLink.
 */
package app.chat2

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import app.runtime2.CodexUiState
import app.runtime2.ConnectionState
import app.runtime2.OperationFailed
import app.settings.ProviderAuthActions
import app.settings.ProviderAuthDialogState
import app.settings.ProviderAuthUiState
import app.settings.ProviderAuthViewModel
import app.settings.ProviderAuthViewModel2
import app.ui2.ProviderAuthScreen
import app.workspace.ConnectionUiState
import app.workspace.ConnectionViewModel
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.runtime.local.LocalRuntimeMetadata

/**
 * Content of the authentication route; holds the view models and states
 * it renders and wires their actions into [ProviderAuthScreen].
 */
class AuthScreen(
    val app: AndCodeApplication,
    val claudeAuth: ConnectionViewModel,
    val apiKeyState: ProviderAuthViewModel,
    val context: Context,
    val providerAuth: ProviderAuthViewModel2,
    val selectedItem: MutableState<Any?>,
    val navigator: NavHostController,
    val onDismiss: () -> Unit,
    val claudeState: State<ConnectionUiState>,
    val authState: State<CodexUiState>,
    val connectionState: State<ConnectionState>,
    val providerState: State<ProviderAuthUiState>,
    val providerListState: State<ProviderAuthDialogState>,
) {

    /**
     * Reading each State's value inside this composable subscribes it to that state, so a change
     * in any of them recomposes the screen with fresh values.
     */
    @Composable
    fun Content(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // collectAsState starts collecting each flow in composition and recomposes whenever it
        // emits a new value.
        val statusState = app.localRuntime.status.collectAsState()
        val operationState = app.localRuntime.operation.collectAsState()
        val status = statusState.value
        val claudeUi = claudeState.value.claudeCode
        val codexUi = authState.value
        // Metadata is read as a plain property, not collected like status and operation.
        val local: LocalRuntimeMetadata? = app.localRuntime.metadata
        // False when no metadata is present. Otherwise it depends on the metadata's own check.
        val fullDevelopmentToolsActive = local != null && local.hasFullDevelopmentTools()
        // True only when the latest operation is an OperationFailed for
        // "development-tools-install". Any other state gives a null from the safe cast, and null
        // never equals the string, so the result is false.
        val developmentToolsInstallFailed =
            (operationState.value as? OperationFailed)?.operation == "development-tools-install"
        // Arguments are positional, so their order must match ProviderAuthScreen's parameters
        // exactly. Several neighbouring lambdas share a type, so swapping two of them would still
        // compile but wire the wrong action.
        ProviderAuthScreen(
            status,
            claudeUi,
            codexUi,
            fullDevelopmentToolsActive,
            developmentToolsInstallFailed,
            { option, value -> claudeAuth.installDevelopmentTools(app, option, value) },
            { item ->
                selectedItem.value = item
                // Selecting a Claude item stores it in the shared selectedItem and then refreshes
                // Claude Code status.
                claudeAuth.refreshClaudeCode()
            },
            claudeAuth::beginClaudeSignIn,
            claudeAuth::submitClaudeSignInCode,
            claudeAuth::cancelClaudeSignIn,
            claudeAuth::signOutClaude,
            app.codexAuth::beginAuth,
            app.codexAuth::submitAuthCode,
            app.codexAuth::cancelAuth,
            app.codexAuth::logout,
            { item ->
                selectedItem.value = item
                // The Codex counterpart overwrites the same selectedItem, so it holds whichever
                // item was chosen last.
                app.codexAuth.refresh()
            },
            connectionState.value,
            providerState.value,
            ProviderAuthActions(
                apiKeyState::open,
                apiKeyState::selectMethod,
                apiKeyState::updateApiKey,
                apiKeyState::submit,
                apiKeyState::dismiss,
                { url -> openLink(context, url) },
            ),
            app.accountManager::signOut,
            app.accountManager::refresh,
            { url -> openLink(context, url) },
            providerListState.value,
            providerAuth::openProviderAuth,
            providerAuth::selectProviderAuthMethod,
            providerAuth::updateProviderAuthInput,
            providerAuth::updateProviderApiKey,
            providerAuth::submitProviderAuth,
            providerAuth::completeProviderOAuth,
            providerAuth::disconnectProvider,
            providerAuth::dismissProviderAuth,
            providerAuth::refreshProviderAuth,
            app.agentCoordinator::refreshProvidersOnly,
            claudeAuth::refreshClaudeCode,
            app.codexAuth::refresh,
            { providerAuth.openProviderAuth("github") },
            { url -> openLink(context, url) },
            providerAuth::disconnectGitHub,
            { navigator.popBackStack() },
            onDismiss,
        )
    }
}

/** Opens [url] in a matching external activity. */
private fun openLink(context: Context, url: String) {
    // FLAG_ACTIVITY_NEW_TASK lets startActivity run from a Context that is not an Activity.
    context.startActivity(
        Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
    )
}
