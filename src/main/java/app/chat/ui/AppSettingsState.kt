/*
 * One snapshot of the app-wide settings that AppSettingsStore loads from the preferences and
 * replaces on every change. The defaults are the ones load() falls back to, so AppSettingsState()
 * is the settings of a fresh install.
 */
package app.chat.ui

data class AppSettingsState(
    val providerId: String? = null,
    val modelId: String? = null,
    val agentId: String? = null,
    val ttsEnabled: Boolean = true,
    val ttsProvider: String = "android",
    val ttsAndroidEngine: String? = null,
    val ttsSpeechRate: Float = 1.0f,
    val ttsPitch: Float = 1.0f,
    val ttsOpenAiApiKey: String = "",
    val ttsOpenAiVoice: String = "alloy",
    val ttsOpenAiModel: String = "gpt-4o-mini-tts",
    val ttsElevenLabsApiKey: String = "",
    val ttsElevenLabsVoiceId: String = "",
    val ttsElevenLabsModel: String = "eleven_multilingual_v2",
    val ttsBargeInEnabled: Boolean = true,
    val continuousConversation: Boolean = false,
    val wakeWordEnabled: Boolean = false,
    val wakeWordPhrase: String = "hey and code",
    val wakeWordSensitivity: Float = 0.7f,
    val wakeWordModelLanguage: String? = null,
    val autoAcceptPermissions: Boolean = false,
    val hapticsEnabled: Boolean = true,
    val favoriteModels: Set<String> = emptySet(),
    val pinnedSessions: Set<String> = emptySet(),
    val sessions: Map<String, Long> = emptyMap(),
    val recentModels: List<String> = emptyList(),
    val hiddenModels: Set<String> = emptySet(),
    val theme: String = "dark",
    val uiFontSize: Int = 16,
    val codeFontSize: Int = 12,
    val syntaxTheme: String = "one-dark",
    val toolCallDetailLevel: String = "detailed",
    val autoExpandReasoning: Boolean = false,
    val codexFastMode: Boolean? = null,
    val sendBehavior: String = "interrupt",
    val enterToSend: Boolean = false,
    val sidebarGrouping: String = "project",
    val workspaceTitleSource: String = "title",
    val language: String = "id",
    val liveTranscriptEnabled: Boolean = false,
    val analyticsEnabled: Boolean = false,
    val agentInstructions: String = "",
    val globalProjectActions: String = "",
    val guestBrowserAgentControl: Boolean = false,
    val androidDeviceControlEnabled: Boolean = false,
    val androidApkInstallEnabled: Boolean = false,
    val androidAgentDisplay: Boolean = false,
    val promptedMcpOptInIds: Set<String> = emptySet(),
    val localRuntimeIdleStopEnabled: Boolean = false,
    val autoArchiveStaleEnabled: Boolean = false,
    val autoArchiveStaleDays: Int = 30,
    val autoArchiveMaxSessionsEnabled: Boolean = false,
    val autoArchiveMaxSessions: Int = 50,
    val claudeImportTerminalSessions: Boolean = false,
    // read by ApplicationSupplier (cases 15, 16, 24); no settings screen of this commit sets them
    val activeEnvironment: String? = null,
    val activeProviderRole: String? = null,
    val openAiInstructionsMode: String? = null,
    // whether the system lets the app set exact alarms (AlarmManager.canScheduleExactAlarms), read by SyncExactAlarmState
    @JvmField val exactAlarmAllowed: Boolean = true,) {
    /** The chosen provider and model, as the model catalogue reads them. */
    val preferredProviderId: String? get() = providerId
    val preferredModelId: String? get() = modelId

    /** The values under the names the agents' settings catalogue (SettingsRegistry) reads them by. */
    val selectedModelKey: String? get() = if (providerId != null && modelId != null) "$providerId/$modelId" else null
    val selectedAgent: String? get() = agentId
    val favoriteModelKeys: Set<String> get() = favoriteModels
    val hiddenModelKeys: Set<String> get() = hiddenModels
    val pinnedSessionIds: Set<String> get() = pinnedSessions
    val guestBrowserAgentControlEnabled: Boolean get() = guestBrowserAgentControl

    /** [claudeImportTerminalSessions] under the name the runtime screen reads it by. */
    val claudeImportTerminalSessionsEnabled: Boolean get() = claudeImportTerminalSessions
}
