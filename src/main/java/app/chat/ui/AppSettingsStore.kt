/*
 * Keeps one immutable AppSettingsState snapshot in a MutableStateFlow, built once by load() when
 * the store is constructed. Every setter follows the same two steps: it writes one preference key,
 * then replaces the snapshot with a copy that changes only the matching field, so the snapshot and
 * the stored value stay in step. A few setters clamp their input first, and both steps use the
 * clamped value. Set-valued settings and the recent-model list are rebuilt from the current
 * snapshot or from PreferenceStore helpers, and restored sessions are saved through
 * saveRestoredSessions.
 */
package app.chat.ui

import android.app.AlarmManager
import android.os.Build
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import app.prefs.PreferenceStore
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json
/**
 * Owns the global (app-wide) settings slice: TTS, wake-word, accessibility,
 * theme, the selected model/agent, and the model/session favorites.
 *
 * Loads these preferences from [PreferenceStore], writes every change back with
 * `prefs.edit()` and exposes the current values as the [updates] StateFlow.
 */
class AppSettingsStore(internal val preferenceStore: PreferenceStore) {
    /** The preferences themselves, for settings read by key (the local runtime's idle stop). */
    val prefs: android.content.SharedPreferences get() = preferenceStore.prefs

    /**
     * Initialised from load() during construction, so preferenceStore must already be usable when
     * the class is created; later changes come only from the setters below.
     */
    internal val state = MutableStateFlow(load())

    /**
     * Read-only view of state; collectors receive each new copy produced by the setters.
     */
    val updates: StateFlow<AppSettingsState> = state.asStateFlow()

    /** [updates] under the name ApplicationSupplier reads the settings by. */
    val appSettings: StateFlow<AppSettingsState> get() = updates

    /**
     * Reads every key once, substituting the listed default when a key is absent, so a fresh
     * install yields a complete state with no null strings except the optional ids, engine and
     * wake-word language.
     */
    private fun load(): AppSettingsState {
        val p = preferenceStore.prefs
        fun buildState() = AppSettingsState(
            providerId = p.getString("provider_id", null),
            modelId = p.getString("model_id", null),
            agentId = p.getString("agent_id", null),
            ttsEnabled = p.getBoolean("tts_enabled", true),
            ttsProvider = p.getString("tts_provider", "android") ?: "android",
            ttsAndroidEngine = p.getString("tts_android_engine", null),
            ttsSpeechRate = p.getFloat("tts_speech_rate", 1.0f),
            ttsPitch = p.getFloat("tts_pitch", 1.0f),
            ttsOpenAiApiKey = p.getString("tts_openai_api_key", "") ?: "",
            ttsOpenAiVoice = p.getString("tts_openai_voice", "alloy") ?: "alloy",
            ttsOpenAiModel = p.getString("tts_openai_model", "gpt-4o-mini-tts") ?: "gpt-4o-mini-tts",
            ttsElevenLabsApiKey = p.getString("tts_elevenlabs_api_key", "") ?: "",
            ttsElevenLabsVoiceId = p.getString("tts_elevenlabs_voice_id", "") ?: "",
            ttsElevenLabsModel = p.getString("tts_elevenlabs_model", "eleven_multilingual_v2") ?: "eleven_multilingual_v2",
            ttsBargeInEnabled = p.getBoolean("tts_barge_in_enabled", true),
            continuousConversation = p.getBoolean("continuous_conversation", false),
            wakeWordEnabled = p.getBoolean("wake_word_enabled", false),
            wakeWordPhrase = p.getString("wake_word_phrase", null) ?: "hey and code",
            wakeWordSensitivity = p.getFloat("wake_word_sensitivity", 0.7f),
            wakeWordModelLanguage = p.getString("wake_word_model_language", null),
            autoAcceptPermissions = p.getBoolean("auto_accept_permissions", false),
            hapticsEnabled = p.getBoolean("haptics_enabled", true),
            favoriteModels = p.getStringSet("favorite_models", emptySet()) ?: emptySet(),
            pinnedSessions = p.getStringSet("pinned_sessions", emptySet()) ?: emptySet(),
            // Entries look like "<number>:<session id>"; malformed ones are skipped.
            sessions = (p.getStringSet("restored_sessions", emptySet()) ?: emptySet()).mapNotNull { token ->
                val idx = token.substringBefore(':', token)
                // For "42:abc" the part before the colon is "42" and the key is "abc", giving the
                // entry "abc" to 42; "x:abc" fails toLongOrNull and "42:" has an empty key, so
                // both are dropped; if two tokens share a key, toMap keeps the later one.
                val key = token.substringAfter(':', token)
                idx.toLongOrNull()?.takeIf { key.isNotEmpty() }?.let { key to it }
            }.toMap(),
            recentModels = preferenceStore.recentModels(),
            hiddenModels = p.getStringSet("hidden_models", emptySet()) ?: emptySet(),
            theme = p.getString("theme", "dark") ?: "dark",
            uiFontSize = p.getInt("ui_font_size", 16),
            codeFontSize = p.getInt("code_font_size", 12),
            syntaxTheme = p.getString("syntax_theme", "one-dark") ?: "one-dark",
            toolCallDetailLevel = p.getString("tool_call_detail_level", "detailed") ?: "detailed",
            autoExpandReasoning = p.getBoolean("auto_expand_reasoning", false),
            codexFastMode = preferenceStore.codexFastMode(),
            sendBehavior = p.getString("send_behavior", "interrupt") ?: "interrupt",
            enterToSend = p.getBoolean("enter_to_send", false),
            sidebarGrouping = p.getString("sidebar_grouping", "project") ?: "project",
            workspaceTitleSource = p.getString("workspace_title_source", "title") ?: "title",
            language = p.getString("language", "id") ?: "id",
            liveTranscriptEnabled = p.getBoolean("live_transcript_enabled", false),
            analyticsEnabled = p.getBoolean("analytics_enabled", false),
            agentInstructions = p.getString("agent_instructions", "") ?: "",
            globalProjectActions = p.getString("global_project_actions", "") ?: "",
            guestBrowserAgentControl = p.getBoolean("guest_browser_agent_control", false),
            androidDeviceControlEnabled = p.getBoolean("android_device_control", false),
            androidApkInstallEnabled = p.getBoolean("android_apk_install", false),
            androidAgentDisplay = p.getBoolean("android_agent_display", false),
            promptedMcpOptInIds = (p.getStringSet("prompted_mcp_opt_in_ids", emptySet()) ?: emptySet()).toSet(),
            localRuntimeIdleStopEnabled = p.getBoolean("local_runtime_idle_stop_enabled", false),
            autoArchiveStaleEnabled = p.getBoolean("auto_archive_stale_enabled", false),
            autoArchiveStaleDays = p.getInt("auto_archive_stale_days", 30),
            autoArchiveMaxSessionsEnabled = p.getBoolean("auto_archive_max_sessions_enabled", false),
            autoArchiveMaxSessions = p.getInt("auto_archive_max_sessions", 50),
            claudeImportTerminalSessions = p.getBoolean("claude_import_terminal_sessions", false),
            exactAlarmAllowed = Build.VERSION.SDK_INT < 31 ||
                preferenceStore.appContext.getSystemService(AlarmManager::class.java)!!.canScheduleExactAlarms(),
        )
        return buildState()
    }

    /**
     * Pattern shared by every simple setter: persist first, then copy the snapshot with the single
     * changed field so observers see the new value.
     */
    fun setTtsEnabled(enabled: Boolean) {
        preferenceStore.prefs.edit().putBoolean("tts_enabled", enabled).apply()
        state.update { it.copy(ttsEnabled = enabled) }
    }

    fun setOpenAiApiKey(apiKey: String) {
        preferenceStore.prefs.edit().putString("tts_openai_api_key", apiKey).apply()
        state.update { it.copy(ttsOpenAiApiKey = apiKey) }
    }

    fun setOpenAiModel(model: String) {
        preferenceStore.prefs.edit().putString("tts_openai_model", model).apply()
        state.update { it.copy(ttsOpenAiModel = model) }
    }

    fun setOpenAiVoice(voice: String) {
        preferenceStore.prefs.edit().putString("tts_openai_voice", voice).apply()
        state.update { it.copy(ttsOpenAiVoice = voice) }
    }

    fun setTtsPitch(pitch: Float) {
        // Pitch is limited to 0.5..2.0 before saving, so 3.0 is stored and published as 2.0 and
        // 0.2 as 0.5.
        val clamped = pitch.coerceIn(0.5f, 2.0f)
        preferenceStore.prefs.edit().putFloat("tts_pitch", clamped).apply()
        state.update { it.copy(ttsPitch = clamped) }
    }

    /**
     * Any string is accepted; load falls back to "android" only when the key is missing.
     */
    fun setTtsProvider(provider: String) {
        preferenceStore.prefs.edit().putString("tts_provider", provider).apply()
        state.update { it.copy(ttsProvider = provider) }
    }

    fun setTtsSpeechRate(speechRate: Float) {
        // Same 0.5..2.0 range as pitch, so for example a rate of 0.25 becomes 0.5 in both prefs
        // and state.
        val clamped = speechRate.coerceIn(0.5f, 2.0f)
        preferenceStore.prefs.edit().putFloat("tts_speech_rate", clamped).apply()
        state.update { it.copy(ttsSpeechRate = clamped) }
    }

    /**
     * Unlike the TTS and auto-archive setters, the size is stored exactly as given with no range
     * check.
     */
    fun setUiFontSize(size: Int) {
        preferenceStore.prefs.edit().putInt("ui_font_size", size).apply()
        state.update { it.copy(uiFontSize = size) }
    }

    /**
     * Accepts null; load reads this key with a null default, so the state field may be null.
     */
    fun setWakeWordModelLanguage(language: String?) {
        preferenceStore.prefs.edit().putString("wake_word_model_language", language).apply()
        state.update { it.copy(wakeWordModelLanguage = language) }
    }

    /**
     * load substitutes its default phrase when the stored value is null, so an explicit phrase
     * here overrides that default.
     */
    fun setWakeWordPhrase(phrase: String) {
        preferenceStore.prefs.edit().putString("wake_word_phrase", phrase).apply()
        state.update { it.copy(wakeWordPhrase = phrase) }
    }

    fun setWakeWordSensitivity(sensitivity: Float) {
        // Sensitivity is kept within 0..1, so 1.4 is stored as 1.0 and -0.2 as 0.0.
        val clamped = sensitivity.coerceIn(0f, 1f)
        preferenceStore.prefs.edit().putFloat("wake_word_sensitivity", clamped).apply()
        state.update { it.copy(wakeWordSensitivity = clamped) }
    }

    /**
     * Favorites are keyed as "provider/model"; calling twice with the same pair adds and then
     * removes that entry.
     */
    fun toggleFavoriteModel(providerId: String, modelId: String) {
        val key = "$providerId/$modelId"
        // Works on a mutable copy, so the set held by the previous snapshot is left unchanged for
        // anyone still holding it.
        val next = state.value.favoriteModels.toMutableSet().apply {
            if (key in this) remove(key) else add(key)
        }
        preferenceStore.prefs.edit().putStringSet("favorite_models", next).apply()
        state.update { it.copy(favoriteModels = next) }
    }

    /**
     * Same toggle as favorites, applied to the hidden-model set under the "hidden_models" key.
     */
    fun toggleHiddenModel(providerId: String, modelId: String) {
        val key = "$providerId/$modelId"
        val next = state.value.hiddenModels.toMutableSet().apply {
            if (key in this) remove(key) else add(key)
        }
        preferenceStore.prefs.edit().putStringSet("hidden_models", next).apply()
        state.update { it.copy(hiddenModels = next) }
    }

    /**
     * Returns without writing when ids is empty or none of them is a known session, so repeated
     * calls for already-forgotten ids cost nothing.
     */
    fun forgetRestoredSessions(ids: Collection<String>) {
        val current = state.value.sessions
        if (ids.isEmpty() || ids.none { it in current }) return
        // Keeps only entries whose session id is not being forgotten; the remaining map is saved
        // through the PreferenceStore helper rather than a direct edit.
        val next = current.filterKeys { it !in ids.toSet() }
        preferenceStore.saveRestoredSessions(next)
        state.update { it.copy(sessions = next) }
    }

    /**
     * A null agent id is passed straight through to prefs and state; load reads this key with a
     * null default.
     */
    fun setAgentId(agentId: String?) {
        preferenceStore.prefs.edit().putString("agent_id", agentId).apply()
        state.update { it.copy(agentId = agentId) }
    }

    /**
     * Provider and model are always written, even when null, but the recent list changes only when
     * both are present.
     */
    fun selectRecentModel(providerId: String?, modelId: String?) {
        preferenceStore.prefs.edit().putString("provider_id", providerId).apply()
        preferenceStore.prefs.edit().putString("model_id", modelId).apply()
        state.update { it.copy(providerId = providerId, modelId = modelId) }
        if (providerId != null && modelId != null) {
            val value = "$providerId/$modelId"
            // Puts the chosen model first, removes its older occurrence and keeps three: with
            // recent [a/x, b/y, c/z], choosing b/y gives [b/y, a/x, c/z], while choosing d/w gives
            // [d/w, a/x, b/y] and drops c/z.
            val next = buildList {
                add(value)
                addAll(preferenceStore.recentModels().filterNot { it == value })
            }.take(3)
            // The list is persisted as a single newline-joined string under "recent_models".
            preferenceStore.prefs.edit().putString(
                "recent_models",
                next.joinToString("\n"),
            ).apply()
            state.update { it.copy(recentModels = next) }
        }
    }

    fun setAutoArchiveMaxSessions(count: Int) {
        // Limits the count to 5..500, so 2 becomes 5 and 1000 becomes 500.
        val clamped = count.coerceIn(5, 500)
        preferenceStore.prefs.edit().putInt("auto_archive_max_sessions", clamped).apply()
        state.update { it.copy(autoArchiveMaxSessions = clamped) }
    }

    fun setAutoArchiveMaxSessionsEnabled(enabled: Boolean) {
        preferenceStore.prefs.edit().putBoolean("auto_archive_max_sessions_enabled", enabled).apply()
        state.update { it.copy(autoArchiveMaxSessionsEnabled = enabled) }
    }

    fun setAutoArchiveStaleDays(days: Int) {
        // Limits the age to 1..180 days, so 0 becomes 1 and 365 becomes 180.
        val clamped = days.coerceIn(1, 180)
        preferenceStore.prefs.edit().putInt("auto_archive_stale_days", clamped).apply()
        state.update { it.copy(autoArchiveStaleDays = clamped) }
    }

    fun setAutoArchiveStaleEnabled(enabled: Boolean) {
        preferenceStore.prefs.edit().putBoolean("auto_archive_stale_enabled", enabled).apply()
        state.update { it.copy(autoArchiveStaleEnabled = enabled) }
    }

    fun setAutoExpandReasoning(enabled: Boolean) {
        preferenceStore.prefs.edit().putBoolean("auto_expand_reasoning", enabled).apply()
        state.update { it.copy(autoExpandReasoning = enabled) }
    }

    fun setCodeFontSize(size: Int) {
        preferenceStore.prefs.edit().putInt("code_font_size", size).apply()
        state.update { it.copy(codeFontSize = size) }
    }

    /**
     * Three states are possible: null removes the key instead of storing a value, and the snapshot
     * keeps null to match; true and false are stored as booleans.
     */
    fun setCodexFastMode(enabled: Boolean?) {
        preferenceStore.prefs.edit().apply {
            if (enabled == null) remove("codex_fast_mode") else putBoolean("codex_fast_mode", enabled)
        }.apply()
        state.update { it.copy(codexFastMode = enabled) }
    }

    fun setContinuousConversation(enabled: Boolean) {
        preferenceStore.prefs.edit().putBoolean("continuous_conversation", enabled).apply()
        state.update { it.copy(continuousConversation = enabled) }
    }

    /** Whether the runtime screen imports the Claude Code sessions started in a terminal (settings2 ActionDispatcher kind 17). */
    fun setClaudeImportTerminalSessionsEnabled(enabled: Boolean) {
        preferenceStore.prefs.edit().putBoolean("claude_import_terminal_sessions", enabled).apply()
        state.update { it.copy(claudeImportTerminalSessions = enabled) }
    }

    /** Marks the first-run setup done ("onboarding_completed"), so the app starts in the chat. */
    fun setSetupCompleted(completed: Boolean) {
        preferenceStore.prefs.edit().putBoolean("onboarding_completed", completed).apply()
    }

    fun setEnterToSend(enabled: Boolean) {
        preferenceStore.prefs.edit().putBoolean("enter_to_send", enabled).apply()
        state.update { it.copy(enterToSend = enabled) }
    }

    fun setGuestBrowserAgentControl(enabled: Boolean) {
        preferenceStore.prefs.edit().putBoolean("guest_browser_agent_control", enabled).apply()
        state.update { it.copy(guestBrowserAgentControl = enabled) }
    }

    fun setHapticsEnabled(enabled: Boolean) {
        preferenceStore.prefs.edit().putBoolean("haptics_enabled", enabled).apply()
        state.update { it.copy(hapticsEnabled = enabled) }
    }

    /**
     * Stored as given; load uses "id" only when no language key exists.
     */
    fun setLanguage(language: String) {
        preferenceStore.prefs.edit().putString("language", language).apply()
        state.update { it.copy(language = language) }
    }

    fun setLocalRuntimeIdleStopEnabled(enabled: Boolean) {
        preferenceStore.prefs.edit().putBoolean("local_runtime_idle_stop_enabled", enabled).apply()
        state.update { it.copy(localRuntimeIdleStopEnabled = enabled) }
    }

    /**
     * Any behavior string is accepted; load defaults to "interrupt" when the key is absent.
     */
    fun setSendBehavior(behavior: String) {
        preferenceStore.prefs.edit().putString("send_behavior", behavior).apply()
        state.update { it.copy(sendBehavior = behavior) }
    }

    /**
     * pinned=true takes the union with ids and false removes them; ids already in the matching
     * state leave the set unchanged, but it is still written back.
     */
    fun updatePinnedSessions(ids: Set<String>, pinned: Boolean) {
        val current = state.value.pinnedSessions
        val next = if (pinned) current + ids else current - ids
        preferenceStore.prefs.edit().putStringSet("pinned_sessions", next).apply()
        state.update { it.copy(pinnedSessions = next) }
    }

    fun setSyntaxTheme(theme: String) {
        preferenceStore.prefs.edit().putString("syntax_theme", theme).apply()
        state.update { it.copy(syntaxTheme = theme) }
    }

    /**
     * Any theme name is accepted; load defaults to "dark" when the key is absent.
     */
    fun setTheme(theme: String) {
        preferenceStore.prefs.edit().putString("theme", theme).apply()
        state.update { it.copy(theme = theme) }
    }

    /**
     * Stored unchecked; load falls back to "detailed" when no value exists.
     */
    fun setToolCallDetailLevel(level: String) {
        preferenceStore.prefs.edit().putString("tool_call_detail_level", level).apply()
        state.update { it.copy(toolCallDetailLevel = level) }
    }

    /**
     * Null is allowed and matches load's null default for the engine.
     */
    fun setTtsAndroidEngine(engine: String?) {
        preferenceStore.prefs.edit().putString("tts_android_engine", engine).apply()
        state.update { it.copy(ttsAndroidEngine = engine) }
    }

    fun setTtsBargeInEnabled(enabled: Boolean) {
        preferenceStore.prefs.edit().putBoolean("tts_barge_in_enabled", enabled).apply()
        state.update { it.copy(ttsBargeInEnabled = enabled) }
    }

    /**
     * An empty key is a valid value here and matches load's empty-string default.
     */
    fun setTtsElevenLabsApiKey(apiKey: String) {
        preferenceStore.prefs.edit().putString("tts_elevenlabs_api_key", apiKey).apply()
        state.update { it.copy(ttsElevenLabsApiKey = apiKey) }
    }

    fun setTtsElevenLabsModel(model: String) {
        preferenceStore.prefs.edit().putString("tts_elevenlabs_model", model).apply()
        state.update { it.copy(ttsElevenLabsModel = model) }
    }

    /**
     * As with the API key, an empty voice id matches load's default when no value is stored.
     */
    fun setTtsElevenLabsVoiceId(voiceId: String) {
        preferenceStore.prefs.edit().putString("tts_elevenlabs_voice_id", voiceId).apply()
        state.update { it.copy(ttsElevenLabsVoiceId = voiceId) }
    }

    // settings area (ProviderAuthViewModel2 and the provider sign-in coroutines): the settings under the
    // names they read, and the provider API keys the app manages ("provider_api_keys") with their ids.
    val settings: StateFlow<AppSettingsState> get() = updates
    val settingsState: MutableStateFlow<AppSettingsState> get() = state
    val preferences: PreferenceStore get() = preferenceStore

    /** The ids of the providers whose API key the app manages; without a saved list, those with a stored key. */
    fun providerIds(): Set<String> {
        val prefs = preferenceStore.prefs
        if (!prefs.contains("managed_provider_api_key_ids")) return preferenceStore.managedProviderApiKeys().keys
        return prefs.getStringSet("managed_provider_api_key_ids", emptySet()).orEmpty().map { it.trim() }.filter { it.isNotEmpty() }.toSet()
    }

    fun saveProviderIds(ids: Set<String>) {
        preferenceStore.prefs.edit().putStringSet("managed_provider_api_key_ids", ids.map { it.trim() }.filter { it.isNotEmpty() }.toSet()).apply()
    }

    /** Stores the provider's API key, or forgets it when [apiKey] is null; the id joins or leaves [providerIds]. */
    fun setProviderConfig(providerId: String, apiKey: String?) {
        val keys = preferenceStore.managedProviderApiKeys().let { if (apiKey == null) it - providerId else it + (providerId to apiKey) }
        preferenceStore.prefs.edit()
            .putString("provider_api_keys", Json.encodeToString(MapSerializer(String.serializer(), String.serializer()), keys))
            .apply()
        saveProviderIds(if (apiKey == null) providerIds() - providerId else providerIds() + providerId)
    }

    // The provider keys as the CredentialStore of BangunWebProvider and clearHostingSession
    fun hasKey(providerId: String): Boolean = providerId in preferenceStore.managedProviderApiKeys()

    fun saveKey(providerId: String, key: String) = setProviderConfig(providerId, key)

    fun setKey(providerId: String, key: String?) = setProviderConfig(providerId, key)

    /** The provider's chosen model becomes the current one. */
    fun setModel(providerId: String, modelId: String) = selectRecentModel(providerId, modelId)
}
