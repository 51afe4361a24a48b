/*
 * Drives the provider-authentication part of the settings screen by merging the session catalog,
 * stored settings, connection lists, auth state, the custom-provider dialog, GitHub integration
 * state and the current language into one eagerly shared SettingsUiState. User actions open a
 * provider's auth dialog, pick a method, and collect an API key or prompt inputs. Only one auth
 * coroutine runs at a time, tracked in authJob, and its result comes back through
 * handleConnectionState or setProviderError. Every change to the active connections runs
 * syncConnection, which reloads the per-provider auth methods. The onSuccess and onConnect
 * callbacks must be registered before the flows that invoke them run, or those flows skip them.
 */
package app.settings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.chat.ui.AppSettingsStore
import app.session.ActiveChatSession
import app.session.ConnectionKind
import app.connection.ConnectionRepository
import app.session.ProviderLocation
import app.i18n.DictionaryStore
import app.i18n.Language
import app.i18n.dictionaryFor
import app.prefs.PreferenceStore
import app.runtime2.ApiClientConfig
import app.runtime2.ProviderAuthService
import app.runtime2.ProviderPolicy
import app.session.SessionManager
import app.util.writeBoolean
import app.util.writeString
import app.speech.SpeechModelManager
import com.dalvaro.andcode.core.api.ProviderAuthMethod
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import java.util.concurrent.CancellationException

/**
 * The String parameters are ready-made messages that are shown as dialog or screen errors when the
 * matching failure happens.
 */
class ProviderAuthViewModel2(
    private val sessionManager: SessionManager,
    val settingsRepository: AppSettingsStore,
    internal val providerPolicy: ProviderPolicy,
    internal val authRepository: ProviderAuthService,
    val preferences: PreferenceStore,
    private val connectionManager: ConnectionRepository,
    private val languageManager: DictionaryStore,
    val disconnectRejectedMessage: String,
    private val customProviderInvalidMessage: String,
    private val modelFetcher: ApiClientConfig,
    private val customProviderFetchNeedsBaseUrlMessage: String,
    private val customProviderFetchEmptyMessage: String,
    private val customProviderFetchFailedMessage: String,
) : ViewModel() {
    private var customProviderJob: Job? = null
    /**
     * Holds the single in-flight auth request. submitAuthCode, connectProvider and
     * startAuthentication return early while it is active, so repeated taps cannot start parallel
     * requests.
     */
    var authJob: Job? = null
    /**
     * Invoked after a successful connection on a LOCAL session, after a new keyless custom
     * provider is saved locally, and after GitHub credentials are cleared.
     */
    private var onSuccess: (() -> Unit)? = null
    @set:JvmName("assignOnConnect")
    var onConnect: (() -> Unit)? = null

    /**
     * Counter bumped only to force providersState to emit again; its value is never read.
     */
    val refreshVersion = MutableStateFlow(0)
    val uiState = MutableStateFlow(ProviderAuthState())
    private val customProviderDialog = MutableStateFlow<CustomProviderDialogState?>(null)
    /**
     * Serves only as a trigger for the base combine, which ignores its value.
     */
    private val settingsEdits = MutableStateFlow<String?>(null)
    private val integrationsState = MutableStateFlow(GitHubState())
    private val caldaLinStore = ServiceHost(preferences)
    /** The account of the saved GitHub token, checked with GitHub each time the state re-emits (after a sign-in or sign-out). */
    private val githubAccount = MutableStateFlow<Result<GitHubAccount?>?>(null)

    /** The offline speech models (wake word, speech input) and their downloads. */
    val speechModelManager = SpeechModelManager(preferences.appContext)

    // The GitHub device-flow sign-in (VerifyGithubTokenAction) under its names: the flow, its
    // state, the counter that makes providersState emit again, and the success callback.
    val oauthManager: ServiceHost get() = caldaLinStore
    val authState: MutableStateFlow<GitHubState> get() = integrationsState
    val authSuccessCount: MutableStateFlow<Int> get() = refreshVersion
    val onAuthorized: (() -> Unit)? get() = onSuccess

    /**
     * Every emission of the active connections reloads auth methods, so uiState.providers follows
     * whichever OPEN_CODE session is current.
     */
    init {
        viewModelScope.launch {
            connectionManager.activeConnections.collect { syncConnection() }
        }
        viewModelScope.launch {
            refreshVersion.collect { githubAccount.value = preferences.githubToken()?.let { runCatching { caldaLinStore.fetchAuthenticatedUser(it) } } }
        }
    }
    /**
     * Kotlin's typed combine overloads take at most five flows, so the sources are nested. The
     * inner group builds the base from the catalog, settings and connections, and the outer group
     * overlays dialog, auth, integration and language state. Eager sharing with a default value
     * lets loadProviderMethods read provider names synchronously.
     */
    val providersState: StateFlow<SettingsUiState> = combine(
        combine(
            sessionManager.catalog,
            settingsRepository.settings,
            connectionManager.connections,
            connectionManager.activeConnections,
            settingsEdits,
        ) { catalog, settings, connections, activeConnections, _ ->
            SettingsUiState(
                catalog = catalog,
                providers = catalog.providers.all,
                connections = connections,
                activeConnections = activeConnections,
                wakeWordEnabled = settings.wakeWordEnabled,
                speechInputEnabled = preferences.prefs.getBoolean("speech_input_enabled", false),
                hiddenModels = settings.hiddenModels,
                enabledProviderIds = catalog.providerCatalog.connected.toSet(),
                appSettings = settings,
                selectedProvider = preferences.prefs.getString("assistant_provider_id", null),
                selectedModel = preferences.prefs.getString("assistant_model_id", null),
            )
        },
        // The refresh counter only re-triggers the dialog emission.
        combine(refreshVersion, customProviderDialog, speechModelManager.statuses, githubAccount) { _, customDialog, models, github -> Triple(customDialog, models, github) },
        uiState,
        integrationsState,
        languageManager.language,
    ) { base, (customDialog, models, github), providerState, integrations, language ->
        val speechLanguage = base.appSettings.wakeWordModelLanguage ?: language.code
        base.copy(
            wakeWordModelStates = models,
            wakeWordModelLanguage = speechLanguage,
            speechLanguage = speechLanguage,
            customProviderDialog = customDialog,
            authMethods = providerState.providers,
            authDialog = providerState.dialog,
            connectionStatus = providerState.status,
            authenticatedProviderIds = providerState.connectedIds,
            providerOperationError = providerState.error,
            integrations = integrations,
            language = language,
            // Signed in while a token is saved: the login GitHub gave for it (remembered), and why it was refused.
            githubLogin = preferences.githubToken()?.let { github?.getOrNull()?.login ?: preferences.prefs.getString("github_login", null) },
            githubUserName = github?.getOrNull()?.login,
            githubError = github?.exceptionOrNull()?.message
                ?: "GitHub account could not be verified".takeIf { github != null && github.getOrNull() == null },
        )
    }.stateIn(viewModelScope, SharingStarted.Eagerly, SettingsUiState())

    /**
     * Closes the custom dialog and refreshes providers, config and methods. A connected keyless
     * provider with no key needs no further auth, so the code only re-emits, and it calls
     * onSuccess when the provider is new on a LOCAL session. Otherwise it opens the provider's
     * auth dialog.
     */
    private fun handleCustomProviderSaved(
        connection: ActiveChatSession,
        providerId: String,
        connected: Boolean,
        apiKey: String,
        existing: Boolean,
    ) {
        customProviderJob = null
        customProviderDialog.value = null
        sessionManager.refreshProviders()
        sessionManager.refreshConfig()
        syncConnection()
        if (connected && apiKey.isEmpty() && providerPolicy.isKeyless(providerId)) {
            refreshVersion.update { it + 1 }
            if (!existing && connection.kind == ConnectionKind.LOCAL) {
                onSuccess?.invoke()
            }
        } else {
            loadProviderMethods(providerId)
            if (apiKey.isNotEmpty()) {
                // Pre-fill the API key method with the key entered for the custom provider.
                val index = uiState.value.dialog?.methods?.indexOfFirst { it.type == "api" } ?: -1
                if (index >= 0) {
                    // selectMethod resets apiKey to an empty string, so setAuthValue must come
                    // after it or the entered key would be wiped.
                    selectMethod(index)
                    setAuthValue(apiKey)
                }
            }
        }
    }

    fun handleConnectionState(status: AuthStatus) {
        authJob = null
        // The provider id is read before the update because the update sets the dialog to null.
        val providerId = uiState.value.dialog?.providerId
        uiState.update { state ->
            state.copy(
                dialog = null,
                status = status,
                error = null,
                disconnectedIds = if (status == AuthStatus.CONNECTED && providerId != null) state.disconnectedIds - providerId else state.disconnectedIds,
                connectedIds = if (status == AuthStatus.CONNECTED && providerId != null) state.connectedIds + providerId else state.connectedIds,
            )
        }
        refreshVersion.update { it + 1 }
        // onConnect fires on every successful connection, while onSuccess fires only when the
        // session is LOCAL.
        if (status == AuthStatus.CONNECTED) {
            onConnect?.invoke()
            if (currentConnection()?.kind == ConnectionKind.LOCAL) {
                onSuccess?.invoke()
            }
        }
        sessionManager.refreshProviders()
        sessionManager.refreshConfig()
        syncConnection()
    }

    private fun handleCustomProviderError(e: Throwable) {
        // Rethrowing lets coroutine cancellation propagate instead of being shown as an
        // invalid-provider error.
        if (e is CancellationException) throw e
        customProviderJob = null
        customProviderDialog.update { dialog ->
            dialog?.copy(error = e.message?.takeIf { !it.isBlank() } ?: customProviderInvalidMessage)
        }
    }

    private fun handleConnectError(e: Throwable) {
        val message = e.message
        // A blank message becomes null, so the dialog is marked failed without showing text.
        setProviderError(if (message == null || message.isBlank()) null else message)
    }

    /**
     * Runs only when a dialog with a selected method is waiting for a "code" authorization and the
     * code is non-blank. The final status goes through handleConnectionState.
     */
    fun submitAuthCode(code: String) {
        val current = uiState.value.dialog ?: return
        val methodIndex = current.methodIndex ?: return
        if (current.authorization?.method != "code" || code.isBlank()) return
        val connection = currentConnection() ?: return
        if (authJob?.isActive == true) return

        authJob = viewModelScope.launch {
            try {
                handleConnectionState(authRepository.submitCode(connection, current.providerId, methodIndex, code))
            } catch (e: CancellationException) {
                // CancellationException is an Exception, so it must be caught first or a cancelled
                // request would be reported as a provider error.
                throw e
            } catch (e: Exception) {
                handleConnectError(e)
            }
        }
    }

    /**
     * Removes the stored token, login and star cache and sets the star-check time to 0. It then
     * resets integrationsState and re-emits.
     */
    fun clearGithubCredentials() {
        val githubPreferences = caldaLinStore.preferences
        githubPreferences.prefs.writeString("github_token", null)
        githubPreferences.prefs.writeString("github_login", null)
        caldaLinStore.preferences.prefs.edit().remove("github_starred_cache").apply()
        caldaLinStore.preferences.prefs.edit().putLong("github_star_status_checked_at", 0L).apply()
        integrationsState.value = GitHubState()
        refreshVersion.update { it + 1 }
        onSuccess?.invoke()
    }

    /**
     * Asks authRepository.disconnectProvider for this provider. A true result clears the job,
     * re-emits and resyncs methods, and a false result shows disconnectRejectedMessage.
     */
    fun connectProvider(providerId: String) {
        val connection = currentConnection() ?: return
        if (authJob?.isActive == true) return

        authJob = viewModelScope.launch {
            try {
                if (authRepository.disconnectProvider(connection, providerId)) {
                    authJob = null
                    // The provider is signed out: off the connected ids, onto the signed-out ones, and the
                    // catalog (whose connected list the page also reads) is reloaded.
                    uiState.update { it.copy(connectedIds = it.connectedIds - providerId, hiddenIds = it.hiddenIds + providerId) }
                    sessionManager.refreshProviders()
                    refreshVersion.update { it + 1 }
                    syncConnection()
                } else {
                    setProviderError(disconnectRejectedMessage)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                handleConnectError(e)
            }
        }
    }

    fun cancelAuth() {
        // Cancellation is rethrown inside the auth coroutines, so a request cancelled here skips
        // their result handlers.
        authJob?.cancel(null)
        authJob = null
        uiState.update { it.copy(dialog = null, error = null) }
    }

    /**
     * A request that arrives while a language job is still active is dropped, not queued. The work
     * runs on languageManager.scope, so clearing this view model does not cancel it.
     */
    fun setLanguage(language: Language) {
        val job = languageManager.languageJob
        if (job == null || !job.isActive) {
            val dictionary = dictionaryFor(language)
            languageManager.languageJob = languageManager.scope.launch {
                languageManager.applyLanguage(language, dictionary)
            }
        }
    }

    /**
     * Opens the auth dialog and resets status and error. For example, provider "x" with no known
     * methods and no catalog entry gets a dialog titled "x" with one "api" method.
     */
    fun loadProviderMethods(providerId: String) {
        // Fall back to a plain API key method when none are known for the provider.
        val methods = uiState.value.providers[providerId].orEmpty().ifEmpty { listOf(ProviderAuthMethod("api", "API key")) }
        val providerName = providersState.value.providers.firstOrNull { it.id == providerId }?.name ?: providerId
        uiState.update { it.copy(dialog = ProviderAuthDialogState(providerId, providerName, methods), status = null, error = null) }
    }

    /**
     * Every auth action uses the session returned here, and a null result makes those actions
     * return early.
     */
    internal fun currentConnection(): ActiveChatSession? = connectionManager.requireActiveConnection(ProviderLocation.OPEN_CODE)

    fun syncConnection() {
        val config = currentConnection()
        // With no session, the whole auth state resets, dropping any open dialog and the connected
        // and disconnected ids.
        if (config == null) {
            uiState.value = ProviderAuthState()
            return
        }
        viewModelScope.launch {
            try {
                val methods = authRepository.authMethods(config)
                uiState.update { it.copy(providers = methods) }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                // A failure keeps the previous method lists and puts the message in the
                // screen-level error.
                uiState.update { it.copy(error = e.message) }
            }
        }
    }

    /**
     * Indexes out of range are ignored. Switching methods clears inputs, key, authorization and
     * failure flags.
     */
    fun selectMethod(index: Int) {
        val current = uiState.value.dialog ?: return
        val method = current.methods.getOrNull(index) ?: return
        val updated = current.copy(methodIndex = index, inputs = emptyMap(), apiKey = "", authorization = null, isSubmitting = false, failed = false, error = null)
        uiState.update { it.copy(dialog = updated, status = null, error = null) }
        // An OAuth method with no prompts has nothing to fill in, so it starts at once.
        if (method.type == "oauth" && method.prompts.orEmpty().isEmpty()) {
            startAuthentication()
        }
    }

    fun setWorkspacePath(path: String?) {
        // The path is trimmed, and blank input is stored as null. For example, "  " becomes null
        // and " /a " becomes "/a".
        val normalized = path?.trim()?.ifEmpty { null }
        preferences.prefs.writeString("assistant_workspace_path", normalized)
        refreshVersion.update { it + 1 }
    }

    fun setOnSuccess(callback: (() -> Unit)?) {
        onSuccess = callback
    }

    fun setOnConnect(callback: (() -> Unit)?) {
        onConnect = callback
    }

    fun setWakeWordEnabled(enabled: Boolean) {
        settingsRepository.preferences.prefs.writeBoolean("wake_word_enabled", enabled)
        // Besides writing the preference, this updates settingsState in memory directly.
        settingsRepository.settingsState.update { it.copy(wakeWordEnabled = enabled) }
    }

    fun startAuthentication() {
        val current = uiState.value.dialog ?: return
        val methodIndex = current.methodIndex ?: return
        val method = current.selectedMethod ?: return
        // Requires a selected method, all required inputs, and no submission or auth job in
        // progress.
        if (current.isSubmitting || authJob?.isActive == true || !current.hasAllRequiredInputs) return

        if (method.type == "api") {
            currentConnection()?.let { connection ->
                val apiKey = current.apiKey.trim()
                // An API key that is empty after trimming starts nothing and leaves the dialog as
                // it is.
                if (apiKey.isNotEmpty()) {
                    authJob = viewModelScope.launch {
                        try {
                            handleConnectionState(authRepository.submitApiKey(connection, current.providerId, apiKey))
                        } catch (e: CancellationException) {
                            throw e
                        } catch (e: Exception) {
                            handleConnectError(e)
                        }
                    }
                }
            }
            // Returning here keeps the "api" branch from falling into the OAuth path.
            return
        }

        // Method types other than "api" and "oauth" are ignored.
        if (method.type != "oauth") return

        currentConnection()?.let { connection ->
            authJob = viewModelScope.launch {
                try {
                    val authorization = authRepository.authorize(connection, current.providerId, methodIndex, current.inputs)
                    // The authorization is stored in the dialog so the UI can show it. If the
                    // dialog was closed meanwhile, it stays closed.
                    uiState.update { state ->
                        state.copy(dialog = state.dialog?.copy(authorization = authorization))
                    }
                    // Automatic flows complete without a code being entered.
                    if (authorization.method == "auto") {
                        // Other authorization methods leave the dialog open for submitAuthCode.
                        handleConnectionState(authRepository.awaitCallback(connection, current.providerId, methodIndex))
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    handleConnectError(e)
                }
            }
        }
    }

    fun setAuthValue(value: String) {
        uiState.update { state ->
            val dialog = state.dialog
            // The key is stored raw and trimmed only at submit. Editing it clears the previous
            // failure.
            if (dialog != null) state.copy(dialog = dialog.copy(apiKey = value, failed = false, error = null)) else state
        }
    }

    /**
     * Clears authJob so a new attempt can start. The error goes on the dialog when one is open and
     * otherwise becomes the screen-level error.
     */
    fun setProviderError(error: String?) {
        authJob = null
        uiState.update { state ->
            state.copy(
                dialog = state.dialog?.copy(isSubmitting = false, failed = true, error = error),
                error = if (state.dialog == null) error else null,
            )
        }
    }

    fun putAuthField(key: String, value: String) {
        uiState.update { state ->
            val dialog = state.dialog
            // A later value for the same key replaces the earlier one, and the call does nothing
            // when no dialog is open.
            if (dialog != null) state.copy(dialog = dialog.copy(inputs = dialog.inputs + (key to value), failed = false, error = null)) else state
        }
    }

    // Settings screens: the members the settings routes and the sign-in coroutines call.

    /** A sign-in request that failed: the same handling as a failed connect. */
    fun handleAuthError(error: Throwable) = handleConnectError(error)

    /** handleConnectionState under the name the OAuth and removal coroutines use. */
    fun setConnectionState(status: AuthStatus) = handleConnectionState(status)

    /** Reloads the session's provider list, which the model-visibility screen shows. */
    fun loadProviders() = sessionManager.refreshProviders()

    /** Hides a shown model of a provider, or shows a hidden one again. */
    fun toggleModelVisibility(providerId: String, modelId: String) = settingsRepository.toggleHiddenModel(providerId, modelId)

    fun setSpeechInputEnabled(enabled: Boolean) {
        preferences.prefs.edit().putBoolean("speech_input_enabled", enabled).apply()
        // Re-runs the base combine, which reads the preference back.
        settingsEdits.value = "speech_input_enabled:$enabled"
    }

    // The custom-provider dialog as ActionDispatcher2 (kinds 20-27) edits it
    /** The open custom-provider dialog (null while none is open). */
    internal val errorState: MutableStateFlow<CustomProviderDialogState?> get() = customProviderDialog

    /** The custom provider's submit or model-fetch job; a removal waits until it has ended. */
    internal val pollJob: Job? get() = customProviderJob

    // settings2 provider route, app.actions.ViewModelAction kinds 26-29: the custom-provider dialog's
    // open, model fetch, submit and close.
    fun openAddCustomProvider() {
        customProviderDialog.value = CustomProviderDialogState()
    }

    fun dismissCustomProviderDialog() {
        customProviderJob?.cancel()
        customProviderJob = null
        customProviderDialog.value = null
    }

    /** Lists the models the provider's base URL offers (its /models) and puts them in the dialog's models field. */
    fun fetchCustomProviderModels() {
        val dialog = customProviderDialog.value ?: return
        if (dialog.isBusy) return
        if (dialog.baseUrl.isBlank()) {
            customProviderDialog.update { it?.copy(fetchError = customProviderFetchNeedsBaseUrlMessage) }
            return
        }
        customProviderDialog.update { it?.copy(isFetchingModels = true, fetchError = null, fetchedModelCount = null) }
        customProviderJob = viewModelScope.launch {
            try {
                val models = app.runtime2.ModelListFetcher2(dialog.baseUrl.trim(), modelFetcher, dialog.apiKey).fetch()
                customProviderDialog.update { current ->
                    current?.copy(
                        isFetchingModels = false,
                        fetchedModelCount = models.size,
                        models = if (models.isEmpty()) current.models else models.joinToString(", "),
                        modelsChecked = models.isNotEmpty(),
                        fetchError = if (models.isEmpty()) customProviderFetchEmptyMessage else null,
                    )
                }
            } catch (e: Throwable) {
                if (e is CancellationException || e is kotlinx.coroutines.CancellationException) throw e
                customProviderDialog.update { it?.copy(isFetchingModels = false, fetchError = customProviderFetchFailedMessage) }
            }
            customProviderJob = null
        }
    }

    /**
     * Keeps the dialog's provider in the custom-provider store (on the local runtime also in its OpenCode
     * config), signs it in with the typed key when there is one,
     * then closes the dialog through handleCustomProviderSaved; a missing id, name or base URL or a failure shows
     * the dialog's error.
     */
    fun submitCustomProvider() {
        val dialog = customProviderDialog.value ?: return
        if (dialog.isBusy) return
        val connection = currentConnection() ?: return
        val models = dialog.models.split(',').map { it.trim() }.filter { it.isNotEmpty() }
        if (dialog.providerId.isBlank() || dialog.name.isBlank() || dialog.baseUrl.isBlank()) {
            customProviderDialog.update { it?.copy(error = customProviderInvalidMessage) }
            return
        }
        customProviderDialog.update { it?.copy(isSubmitting = true, error = null) }
        customProviderJob = viewModelScope.launch {
            try {
                val providerId = dialog.providerId.trim()
                authRepository.restore(app.runtime2.CustomProvider(providerId, dialog.name.trim(), dialog.baseUrl.trim(), models))
                if (connection.kind == ConnectionKind.LOCAL) authRepository.syncCustomProviders()
                val apiKey = dialog.apiKey.trim()
                val connected = if (apiKey.isEmpty()) true else authRepository.submitApiKey(connection, providerId, apiKey) == AuthStatus.CONNECTED
                handleCustomProviderSaved(connection, providerId, connected, apiKey, dialog.editing)
            } catch (e: Throwable) {
                customProviderDialog.update { it?.copy(isSubmitting = false) }
                handleCustomProviderError(e)
            }
        }
    }

    /**
     * Signs [providerId] out on [connection] after its custom entry was removed. When the server
     * refuses or the call fails, the removed entry and its kept key are put back and the error shows.
     * The local runtime's config then gets the custom providers as they stand.
     */
    internal suspend fun removeProviderSessionAfterDisconnect(
        connection: ActiveChatSession,
        providerId: String,
        previousProvider: app.runtime2.CustomProvider?,
        previousDefaultModel: String?,
    ) {
        val removed = try {
            authRepository.disconnectProvider(connection, providerId).also { if (!it) setProviderError(disconnectRejectedMessage) }
        } catch (e: Throwable) {
            if (e is CancellationException || e is kotlinx.coroutines.CancellationException) throw e
            handleConnectError(e)
            false
        }
        if (!removed) {
            previousProvider?.let { authRepository.restore(it) }
            if (previousDefaultModel != null) providerPolicy.save(providerId, previousDefaultModel)
        }
        if (connection.kind == ConnectionKind.LOCAL) authRepository.syncCustomProviders()
        authJob = null
        sessionManager.refreshProviders()
        syncConnection()
        refreshVersion.update { it + 1 }
    }

    // Android-setup route, settings2 provider routes: the sign-in actions under the names
    // AuthScreen and SettingsNavGraphBuilder bind them by.
    fun openProviderAuth(providerId: String) = loadProviderMethods(providerId)

    fun selectProviderAuthMethod(index: Int) = selectMethod(index)

    fun updateProviderAuthInput(key: String, value: String) = putAuthField(key, value)

    fun updateProviderApiKey(value: String) = setAuthValue(value)

    fun submitProviderAuth() = startAuthentication()

    fun completeProviderOAuth(code: String) = submitAuthCode(code)

    /** connectProvider signs the provider out (its body calls the service's disconnect). */
    fun disconnectProvider(providerId: String) = connectProvider(providerId)

    fun dismissProviderAuth() = cancelAuth()

    fun refreshProviderAuth() = syncConnection()

    fun disconnectGitHub() = clearGithubCredentials()

    // Voice settings route: the TTS settings, the assistant's provider and model, the wake word and its
    // speech model, as the route binds them.
    fun setTtsEnabled(enabled: Boolean) = settingsRepository.setTtsEnabled(enabled)

    fun setTtsProvider(provider: String) = settingsRepository.setTtsProvider(provider)

    fun setTtsAndroidEngine(engine: String?) = settingsRepository.setTtsAndroidEngine(engine)

    fun setTtsSpeechRate(rate: Float) = settingsRepository.setTtsSpeechRate(rate)

    fun setTtsPitch(pitch: Float) = settingsRepository.setTtsPitch(pitch)

    fun setTtsOpenAiApiKey(apiKey: String) = settingsRepository.setOpenAiApiKey(apiKey)

    fun setTtsOpenAiVoice(voice: String) = settingsRepository.setOpenAiVoice(voice)

    fun setTtsOpenAiModel(model: String) = settingsRepository.setOpenAiModel(model)

    fun setTtsElevenLabsApiKey(apiKey: String) = settingsRepository.setTtsElevenLabsApiKey(apiKey)

    fun setTtsElevenLabsVoiceId(voiceId: String) = settingsRepository.setTtsElevenLabsVoiceId(voiceId)

    fun setTtsElevenLabsModel(model: String) = settingsRepository.setTtsElevenLabsModel(model)

    fun setTtsBargeInEnabled(enabled: Boolean) = settingsRepository.setTtsBargeInEnabled(enabled)

    fun setContinuousConversation(enabled: Boolean) = settingsRepository.setContinuousConversation(enabled)

    fun toggleFavoriteModel(providerId: String, modelId: String) = settingsRepository.toggleFavoriteModel(providerId, modelId)

    fun setWakeWordPhrase(phrase: String) = settingsRepository.setWakeWordPhrase(phrase)

    /** The language whose speech model the wake word and speech input listen with. */
    fun setLanguage(language: String) = settingsRepository.setWakeWordModelLanguage(language)

    fun setAssistantProvider(providerId: String?) {
        preferences.prefs.writeString("assistant_provider_id", providerId)
        settingsEdits.value = "assistant_provider_id:$providerId"
    }

    fun setAssistantModel(modelId: String?) {
        preferences.prefs.writeString("assistant_model_id", modelId)
        settingsEdits.value = "assistant_model_id:$modelId"
    }

    /** The speech models under the name the wake-word phrase check reads them by. */
    val repository: SpeechModelManager get() = speechModelManager

    fun downloadSpeechModel(language: String) = speechModelManager.download(language)

    /** The words of [phrase] that the wake word's speech model does not know. */
    suspend fun unknownWakeWordWords(phrase: String): List<String> =
        WordGraphSearch(this, Language.fromCode(providersState.value.wakeWordModelLanguage) ?: Language.ENGLISH, phrase)()
}

/** The provider sign-in view model's state (uiState) under the name the sign-in screen takes it by. */
typealias ProviderAuthUiState = ProviderAuthState
