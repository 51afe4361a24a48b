/*
 * What the settings screens show, in one value. SessionStateContinuation (case 1) fills it by
 * position from the core state, the auth methods, the GitHub state and the connection statuses,
 * so the first 49 fields keep that order. ProviderAuthViewModel2 fills it by name from the
 * session catalog, the stored settings, the connection lists and its own auth state; the fields
 * only it sets follow. Every field has an empty default.
 */
package app.settings

import app.chat.ui.AppSettingsState
import app.i18n.Language
import app.speech.SpeechModelDownloading
import app.speech.SpeechModelFailed
import app.speech.SpeechModelMissing
import app.speech.SpeechModelStatus
import app.session.ActiveChatSession
import app.session.RuntimeCatalogState
import com.dalvaro.andcode.data.connection.ConnectionProfile
import com.dalvaro.andcode.core.api.OpenCodeAgent
import com.dalvaro.andcode.core.api.OpenCodeProvider
import com.dalvaro.andcode.core.api.ProviderAuthMethod

data class SettingsUiState(
    val providers: List<OpenCodeProvider> = emptyList(),
    val authProviders: List<OpenCodeProvider> = emptyList(),
    val connectedProviderIds: Set<String> = emptySet(),
    val agents: List<OpenCodeAgent> = emptyList(),
    val ready: Boolean = false,
    val defaultProviderId: String? = null,
    val modelId: String? = null,
    val agentId: String? = null,
    val autoApprove: Boolean = false,
    val themeMode: String? = null,
    val fontFamily: String? = null,
    val fontScale: Float = 1f,
    val lineSpacing: Float = 1f,
    val systemPrompt: String? = null,
    val reasoningEffort: String? = null,
    val speechLanguage: String = "",
    val ttsVoice: String? = null,
    val sttModel: String? = null,
    val ttsModel: String? = null,
    val notificationsEnabled: Boolean = true,
    val hapticsEnabled: Boolean = true,
    val keepScreenOn: Boolean = false,
    val accentColor: Long? = null,
    val speechRate: Float = 1f,
    val language: Language = Language.ENGLISH,
    val connectionStatuses: Map<String, ConnectionStatus> = emptyMap(),
    val showReasoning: Boolean = true,
    val sessions: List<Pair<String, String?>> = emptyList(),
    val assistantRuntimeId: String? = null,
    val assistantWorkspacePath: String? = null,
    val assistantProviderId: String? = null,
    val assistantModelId: String? = null,
    val opencodeVersion: String? = null,
    val authMethods: Map<String, List<ProviderAuthMethod>> = emptyMap(),
    val pendingProviderId: String? = null,
    val authDialog: ProviderAuthDialogState? = null,
    val customProviderDialog: CustomProviderDialogState? = null,
    val installedModelIds: Set<String> = emptySet(),
    // The local assistant's screen state; its shape is not known from the callers.
    val localAssistant: Any? = null,
    val toolsEnabled: Boolean = true,
    val pinnedModelIds: List<String> = emptyList(),
    val recentModelIds: List<String> = emptyList(),
    val favoriteAgentIds: List<String> = emptyList(),
    val resourceConfigured: Boolean = false,
    val githubLogin: String? = null,
    val githubError: String? = null,
    val githubUserId: Long? = null,
    val githubUserName: String? = null,
    val githubLoading: Boolean = false,
    // Set by name only (ProviderAuthViewModel2) or read by the screens.
    val catalog: RuntimeCatalogState? = null,
    val connections: List<ConnectionProfile> = emptyList(),
    val activeConnections: List<ActiveChatSession> = emptyList(),
    val wakeWordEnabled: Boolean = false,
    val connectionStatus: AuthStatus? = null,
    val authenticatedProviderIds: Set<String> = emptySet(),
    val providerOperationError: String? = null,
    val integrations: GitHubState = GitHubState(),
    val loading: Boolean = false,
    val speechInputEnabled: Boolean = false,
    val wakeWordModelLanguage: String = "",
    val enabledProviderIds: Set<String> = emptySet(),
    val hiddenModels: Set<String> = emptySet(),
    // The voice settings: the stored settings they show, each language's speech model and the
    // assistant's provider and model.
    val appSettings: AppSettingsState = AppSettingsState(),
    val wakeWordModelStates: Map<String, SpeechModelStatus> = emptyMap(),
    val selectedProvider: String? = null,
    val selectedModel: String? = null,
) {
    val ttsEnabled: Boolean get() = appSettings.ttsEnabled
    val ttsProvider: String get() = appSettings.ttsProvider
    val ttsAndroidEngine: String? get() = appSettings.ttsAndroidEngine
    val ttsSpeechRate: Float get() = appSettings.ttsSpeechRate
    val ttsPitch: Float get() = appSettings.ttsPitch
    val ttsOpenAiApiKey: String get() = appSettings.ttsOpenAiApiKey
    val ttsOpenAiVoice: String get() = appSettings.ttsOpenAiVoice
    val ttsOpenAiModel: String get() = appSettings.ttsOpenAiModel
    val ttsElevenLabsApiKey: String get() = appSettings.ttsElevenLabsApiKey
    val ttsElevenLabsVoiceId: String get() = appSettings.ttsElevenLabsVoiceId
    val ttsElevenLabsModel: String get() = appSettings.ttsElevenLabsModel
    val ttsBargeInEnabled: Boolean get() = appSettings.ttsBargeInEnabled
    val continuousConversation: Boolean get() = appSettings.continuousConversation
    val wakeWord: String get() = appSettings.wakeWordPhrase
    val wakeWordSensitivity: Float get() = appSettings.wakeWordSensitivity
    val favoriteModels: Set<String> get() = appSettings.favoriteModels

    /** The wake word listens with the speech model of [wakeWordModelLanguage] (a Vosk model). */
    val voskModelLanguage: String get() = wakeWordModelLanguage
    val wakeWordModel: SpeechModelStatus get() = wakeWordModelStates[wakeWordModelLanguage] ?: SpeechModelMissing
    val downloadProgress: Float? get() = (wakeWordModel as? SpeechModelDownloading)?.progress
    val modelError: String? get() = (wakeWordModel as? SpeechModelFailed)?.message
}

/** Whether a provider (or a connection) is signed in. */
enum class ConnectionStatus { CONNECTED, DISCONNECTED }

/** The provider sign-in outcome that ProviderAuthViewModel2 keeps: the same two states. */
typealias AuthStatus = ConnectionStatus

/**
 * ProviderAuthViewModel2's own auth state: the auth methods per provider, the open sign-in dialog,
 * the last outcome, the providers signed in or out during this screen's life and a screen error.
 */
data class ProviderAuthState(
    val providers: Map<String, List<ProviderAuthMethod>> = emptyMap(),
    val dialog: ProviderAuthDialogState? = null,
    val status: AuthStatus? = null,
    val connectedIds: Set<String> = emptySet(),
    val disconnectedIds: Set<String> = emptySet(),
    val error: String? = null,
    val notice: String? = null,
)

/** The signed-out ids under the name the removal coroutine reads them by. */
val ProviderAuthState.hiddenIds: Set<String> get() = disconnectedIds

/**
 * copy under the names the sign-in coroutines write: providerState and dialogState are the open
 * dialog, hiddenIds the signed-out ids.
 */
fun ProviderAuthState.copy(
    providerState: ProviderAuthDialogState? = dialog,
    notice: String? = this.notice,
    error: String? = this.error,
    connectedIds: Set<String> = this.connectedIds,
    hiddenIds: Set<String> = disconnectedIds,
    dialogState: ProviderAuthDialogState? = providerState,
): ProviderAuthState = copy(dialog = dialogState, notice = notice, error = error, connectedIds = connectedIds, disconnectedIds = hiddenIds)
