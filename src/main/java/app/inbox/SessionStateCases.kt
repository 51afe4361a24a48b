/*
 * The names SessionStateContinuation's settings case (1) and connection case (2) read, over the
 * built classes that hold the values. Nothing builds those two cases: the settings screens show
 * ProviderAuthViewModel2's state and the connection screen ConnectionViewModel's. Where no built
 * class holds a value, the name gives the screen state's own default.
 */
package app.inbox

import app.chat.ui.AppSettingsState
import app.connection.ConnectionRepository
import app.connection.ConnectionStatus
import app.prefs.PreferenceStore
import app.session.ActiveChatSession
import app.session.RuntimeCatalogState
import app.settings.CoreState
import app.settings.GitHubState
import app.settings.ProviderAuthViewModel2
import app.speech.SpeechModel
import app.speech.downloaded
import app.speech.SpeechModelManager
import app.speech.SpeechModels
import app.workspace.LocalState
import com.dalvaro.andcode.data.connection.ConnectionProfile
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

// Case 1: the core state, its settings and catalog, the settings view model and the GitHub state.
internal val CoreState.catalog: RuntimeCatalogState get() = runtime
internal val CoreState.sessions get() = runtime.sessions
internal val CoreState.activeSession: ActiveChatSession? get() = selected
internal val RuntimeCatalogState.ready: Boolean get() = health != null

internal val AppSettingsState.languageCode: String get() = language
internal val AppSettingsState.autoApprove: Boolean get() = autoAcceptPermissions
internal val AppSettingsState.themeMode: String get() = theme
internal val AppSettingsState.fontFamily: String? get() = null
internal val AppSettingsState.fontScale: Float get() = uiFontSize / 16f
internal val AppSettingsState.lineSpacing: Float get() = 1f
internal val AppSettingsState.systemPrompt: String get() = agentInstructions
internal val AppSettingsState.reasoningEffort: String? get() = null
internal val AppSettingsState.voiceLanguage: String get() = wakeWordModelLanguage.orEmpty()
internal val AppSettingsState.ttsVoice: String get() = ttsOpenAiVoice
internal val AppSettingsState.sttModel: String? get() = null
internal val AppSettingsState.ttsModel: String get() = ttsOpenAiModel
internal val AppSettingsState.notificationsEnabled: Boolean get() = true
internal val AppSettingsState.keepScreenOn: Boolean get() = false
internal val AppSettingsState.accentColor: Long? get() = null
internal val AppSettingsState.speechRate: Float get() = ttsSpeechRate
internal val AppSettingsState.showReasoning: Boolean get() = autoExpandReasoning
internal val AppSettingsState.pinnedModelIds: List<String> get() = favoriteModels.toList()
internal val AppSettingsState.recentModelIds: List<String> get() = recentModels
internal val AppSettingsState.favoriteAgentIds: List<String> get() = emptyList()

internal val ProviderAuthViewModel2.store: PreferenceStore get() = preferences
internal val ProviderAuthViewModel2.modelManager: SpeechModelManager get() = speechModelManager
internal fun ProviderAuthViewModel2.currentSession(): ActiveChatSession? = currentConnection()
internal val ActiveChatSession.capabilities get() = capabilities()

/** The chosen server connection (an empty one when none is chosen). */
internal val ProviderAuthViewModel2.serverSettings: ConnectionProfile
    get() = preferences.connections.firstOrNull { it.id == preferences.selectedConnection } ?: ConnectionProfile("", baseUrl = "")

/** The speech models on disk. */
internal fun SpeechModelManager.installedModels(): List<SpeechModel> =
    SpeechModels.all.filter { statuses.value[it.language].downloaded }
internal val SpeechModel.id: String get() = name

/** The signed-in GitHub user; the built GitHub state keeps only the device-code sign-in. */
internal class GitHubUser(val userId: Long?, val name: String?, val login: String?)
internal val GitHubState.user: GitHubUser? get() = null
internal val GitHubState.loading: Boolean get() = polling

// Case 2: the connection view model's repository and store, the sessions, the catalog and the local state.
internal val ConnectionRepository.connectedIds: StateFlow<Set<String>>
    get() = MutableStateFlow(
        connectionState.value.let { setOfNotNull(it.selectedProfile?.id.takeIf { _ -> it.status == ConnectionStatus.Connected }) },
    )
internal fun PreferenceStore.connectionProfiles(): List<ConnectionProfile> = connections
internal fun PreferenceStore.recentWorkspaces(): List<String> = customPaths
internal fun PreferenceStore.hiddenWorkspaces(): List<String> = emptyList()

internal val ActiveChatSession.title: String get() = displayName
internal val ActiveChatSession.runner: ActiveChatSession get() = this
internal val ActiveChatSession.status get() = connectionState
internal val ActiveChatSession.summary: String? get() = null

internal val RuntimeCatalogState.refreshing: Boolean get() = isRefreshing
internal val RuntimeCatalogState.statusText: String? get() = error
internal val LocalState.assistant get() = claude
internal val LocalState.folderPicker get() = picker
internal val LocalState.folder get() = folders
