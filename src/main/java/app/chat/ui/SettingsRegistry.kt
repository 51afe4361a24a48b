/*
 * Declares every setting that agents can see as a table of SettingDescriptor entries, indexes the
 * table by name, and provides helpers that read, check and describe settings as org.json values. A
 * caller resolves a key with findSetting and then reads through readValue, which turns sets into
 * sorted lists, passes floats through their decimal text and maps null to JSONObject.NULL.
 * Incoming values are checked with toNumber, checkRange and validateString, and each of these
 * throws IllegalArgumentException on bad input. describeSetting joins a descriptor's metadata with
 * the current value from an AppSettingsState snapshot and a default read from a freshly
 * constructed AppSettingsState. In that output, protected entries show as not writable, and secret
 * entries report only whether a value is set.
 */
package app.chat.ui

import app.chat.ui.SettingType.BOOLEAN
import app.chat.ui.SettingType.ENUM
import app.chat.ui.SettingType.INTEGER
import app.chat.ui.SettingType.NUMBER
import app.chat.ui.SettingType.STRING
import app.chat.ui.SettingType.STRING_LIST
import locale.languages
import org.json.JSONArray
import org.json.JSONObject

/** Registered settings, grouped by category. */
val settings: List<SettingDescriptor> =
    listOf(
        // --- model ---
        SettingDescriptor(
            name = "selectedModel",
            category = "model",
            description = "Model used for new chats, as \"providerId/modelId\" (e.g. \"anthropic/claude-sonnet-4\"). null clears the pick.",
            type = STRING,
            read = { it.selectedModelKey },
            nullable = true,
            validator = { key -> key?.let { PreviewCommand.validationError(it) } },
        ),
        SettingDescriptor(
            name = "selectedAgent",
            category = "model",
            description = "OpenCode primary agent used for new chats (build, plan, ...). null follows the default.",
            type = STRING,
            read = { it.selectedAgent },
            nullable = true,
        ),
        SettingDescriptor(
            name = "favoriteModelKeys",
            category = "model",
            description = "Favorite models, each \"providerId/modelId\". Shown first in the model picker.",
            type = STRING_LIST,
            read = { it.favoriteModelKeys },
            validator = ModifierExtensions::validationError,
        ),
        SettingDescriptor(
            name = "hiddenModelKeys",
            category = "model",
            description = "Models hidden from the model picker, each \"providerId/modelId\".",
            type = STRING_LIST,
            read = { it.hiddenModelKeys },
            validator = PendingEvent::validationError,
        ),

        // --- appearance ---
        SettingDescriptor(
            name = "theme",
            category = "appearance",
            description = "Color theme. \"dynamic\" (Material You) falls back to \"auto\" before Android 12.",
            type = ENUM,
            read = { it.theme },
            options = listOf("dark", "light", "zinc", "midnight", "claude", "ghostty", "auto", "dynamic"),
        ),
        SettingDescriptor(
            name = "uiFontSize",
            category = "appearance",
            description = "UI font size in sp.",
            type = INTEGER,
            read = { it.uiFontSize },
            min = 12.0,
            max = 22.0,
        ),
        SettingDescriptor(
            name = "codeFontSize",
            category = "appearance",
            description = "Code font size in sp.",
            type = INTEGER,
            read = { it.codeFontSize },
            min = 10.0,
            max = 20.0,
        ),
        SettingDescriptor(
            name = "syntaxTheme",
            category = "appearance",
            description = "Syntax highlighting theme for code blocks and the code viewer.",
            type = ENUM,
            read = { it.syntaxTheme },
            options = listOf("one-dark", "monokai", "github-dark", "solarized-dark"),
        ),
        SettingDescriptor(
            name = "hapticsEnabled",
            category = "appearance",
            description = "Gentle vibrations on send, approvals, saves, pinning and long-presses.",
            type = BOOLEAN,
            read = { it.hapticsEnabled },
        ),
        SettingDescriptor(
            name = "language",
            category = "appearance",
            description = "App language. Takes effect the next time the app UI is recreated.",
            type = ENUM,
            read = { it.language },
            options = languages,
        ),

        // --- chat ---
        SettingDescriptor(
            name = "toolCallDetailLevel",
            category = "chat",
            description = "How much of each tool call the chat shows.",
            type = ENUM,
            read = { it.toolCallDetailLevel },
            options = listOf("detailed", "overview"),
        ),
        SettingDescriptor(
            name = "autoExpandReasoning",
            category = "chat",
            description = "Expand reasoning blocks automatically.",
            type = BOOLEAN,
            read = { it.autoExpandReasoning },
        ),
        SettingDescriptor(
            name = "sendBehavior",
            category = "chat",
            description = "What sending a message does while the agent is still running: interrupt it, or queue the message.",
            type = ENUM,
            read = { it.sendBehavior },
            options = listOf("interrupt", "queue"),
        ),
        SettingDescriptor(
            name = "enterToSend",
            category = "chat",
            description = "Enter sends the message (hardware keyboards).",
            type = BOOLEAN,
            read = { it.enterToSend },
        ),
        SettingDescriptor(
            name = "codexFastMode",
            category = "chat",
            description = "Codex fast mode. null follows each model's default.",
            type = BOOLEAN,
            read = { it.codexFastMode },
            nullable = true,
        ),

        // --- sessions ---
        SettingDescriptor(
            name = "pinnedSessionIds",
            category = "sessions",
            description = "Pinned chat session ids.",
            type = STRING_LIST,
            read = { it.pinnedSessionIds },
        ),
        SettingDescriptor(
            name = "autoArchiveStaleEnabled",
            category = "sessions",
            description = "Archive chats that have been idle for autoArchiveStaleDays.",
            type = BOOLEAN,
            read = { it.autoArchiveStaleEnabled },
        ),
        SettingDescriptor(
            name = "autoArchiveStaleDays",
            category = "sessions",
            description = "Idle days before a chat is auto-archived.",
            type = INTEGER,
            read = { it.autoArchiveStaleDays },
            min = 1.0,
            max = 180.0,
        ),
        SettingDescriptor(
            name = "autoArchiveMaxSessionsEnabled",
            category = "sessions",
            description = "Archive the oldest chats beyond autoArchiveMaxSessions.",
            type = BOOLEAN,
            read = { it.autoArchiveMaxSessionsEnabled },
        ),
        SettingDescriptor(
            name = "autoArchiveMaxSessions",
            category = "sessions",
            description = "How many chats to keep before the oldest are auto-archived.",
            type = INTEGER,
            read = { it.autoArchiveMaxSessions },
            min = 5.0,
            max = 500.0,
        ),

        // --- runtime ---
        SettingDescriptor(
            name = "localRuntimeIdleStopEnabled",
            category = "runtime",
            description = "Stop the on-device runtime after it has been idle in the background (saves battery).",
            type = BOOLEAN,
            read = { it.localRuntimeIdleStopEnabled },
        ),

        // --- voice ---
        SettingDescriptor(
            name = "ttsEnabled",
            category = "voice",
            description = "Read agent replies aloud.",
            type = BOOLEAN,
            read = { it.ttsEnabled },
        ),
        SettingDescriptor(
            name = "ttsProvider",
            category = "voice",
            description = "Text-to-speech engine.",
            type = ENUM,
            read = { it.ttsProvider },
            options = listOf("android", "openai", "elevenlabs"),
        ),
        SettingDescriptor(
            name = "ttsAndroidEngine",
            category = "voice",
            description = "Package name of the Android TTS engine. null uses the system default.",
            type = STRING,
            read = { it.ttsAndroidEngine },
            nullable = true,
        ),
        SettingDescriptor(
            name = "ttsSpeechRate",
            category = "voice",
            description = "Speech rate multiplier.",
            type = NUMBER,
            read = { it.ttsSpeechRate },
            min = 0.5,
            max = 2.0,
        ),
        SettingDescriptor(
            name = "ttsPitch",
            category = "voice",
            description = "Speech pitch multiplier.",
            type = NUMBER,
            read = { it.ttsPitch },
            min = 0.5,
            max = 2.0,
        ),
        SettingDescriptor(
            name = "ttsOpenAiApiKey",
            category = "voice",
            description = "OpenAI API key for text-to-speech. Write-only: reads only report whether a key is set.",
            type = STRING,
            read = { it.ttsOpenAiApiKey },
            secret = true,
        ),
        SettingDescriptor(
            name = "ttsOpenAiVoice",
            category = "voice",
            description = "OpenAI TTS voice name.",
            type = STRING,
            read = { it.ttsOpenAiVoice },
        ),
        SettingDescriptor(
            name = "ttsOpenAiModel",
            category = "voice",
            description = "OpenAI TTS model id.",
            type = STRING,
            read = { it.ttsOpenAiModel },
        ),
        SettingDescriptor(
            name = "ttsElevenLabsApiKey",
            category = "voice",
            description = "ElevenLabs API key. Write-only: reads only report whether a key is set.",
            type = STRING,
            read = { it.ttsElevenLabsApiKey },
            secret = true,
        ),
        SettingDescriptor(
            name = "ttsElevenLabsVoiceId",
            category = "voice",
            description = "ElevenLabs voice id.",
            type = STRING,
            read = { it.ttsElevenLabsVoiceId },
        ),
        SettingDescriptor(
            name = "ttsElevenLabsModel",
            category = "voice",
            description = "ElevenLabs model id.",
            type = STRING,
            read = { it.ttsElevenLabsModel },
        ),
        SettingDescriptor(
            name = "ttsBargeInEnabled",
            category = "voice",
            description = "Let the user interrupt speech by talking.",
            type = BOOLEAN,
            read = { it.ttsBargeInEnabled },
        ),
        SettingDescriptor(
            name = "continuousConversation",
            category = "voice",
            description = "Keep listening after each spoken reply.",
            type = BOOLEAN,
            read = { it.continuousConversation },
        ),
        SettingDescriptor(
            name = "liveTranscriptEnabled",
            category = "voice",
            description = "Show a live transcript overlay while dictating.",
            type = BOOLEAN,
            read = { it.liveTranscriptEnabled },
        ),
        SettingDescriptor(
            name = "wakeWordEnabled",
            category = "voice",
            description = "Always-on wake word listening.",
            type = BOOLEAN,
            read = { it.wakeWordEnabled },
            protectedReason = "Needs the microphone permission and service start: turn it on in the AndCode app (Settings > Voice).",
        ),
        SettingDescriptor(
            name = "wakeWordPhrase",
            category = "voice",
            description = "Wake phrase.",
            type = STRING,
            read = { it.wakeWordPhrase },
        ),
        SettingDescriptor(
            name = "wakeWordSensitivity",
            category = "voice",
            description = "Wake word sensitivity, 0 (strict) to 1 (loose).",
            type = NUMBER,
            read = { it.wakeWordSensitivity },
            min = 0.0,
            max = 1.0,
        ),
        SettingDescriptor(
            name = "wakeWordModelLanguage",
            category = "voice",
            description = "Language of the offline wake word model. null follows the app language.",
            type = STRING,
            read = { it.wakeWordModelLanguage },
            nullable = true,
        ),

        // --- security --- (every key here has a protectedReason: only the human may change it)
        SettingDescriptor(
            name = "autoAcceptPermissions",
            category = "security",
            description = "Auto-approve every tool permission request from agents.",
            type = BOOLEAN,
            read = { it.autoAcceptPermissions },
            protectedReason = "Security-sensitive: only the user can change this, in the AndCode app (Settings).",
        ),
        SettingDescriptor(
            name = "guestBrowserAgentControlEnabled",
            category = "security",
            description = "Let agents drive the Guest Browser (and preview public https pages).",
            type = BOOLEAN,
            read = { it.guestBrowserAgentControlEnabled },
            protectedReason = "Security-sensitive: only the user can change this, in the AndCode app (Settings).",
        ),
        SettingDescriptor(
            name = "androidDeviceControlEnabled",
            category = "security",
            description = "Let agents invoke on-device Android operations through the and-code-android MCP server.",
            type = BOOLEAN,
            read = { it.androidDeviceControlEnabled },
            protectedReason = "Security-sensitive: only the user can change this, in the AndCode app (Settings).",
        ),
        SettingDescriptor(
            name = "androidApkInstallEnabled",
            category = "security",
            description = "Let agents install APKs on this device over Wireless Debugging (no on-device confirmation).",
            type = BOOLEAN,
            read = { it.androidApkInstallEnabled },
            protectedReason = "Security-sensitive: only the user can change this, in the AndCode app (Settings).",
        ),
        SettingDescriptor(
            name = "analyticsEnabled",
            category = "security",
            description = "Send anonymous usage analytics and crash reports.",
            type = BOOLEAN,
            read = { it.analyticsEnabled },
            protectedReason = "Security-sensitive: only the user can change this, in the AndCode app (Settings).",
        ),
    )

/**
 * Lookup index behind findSetting. associateBy keeps the last descriptor when two entries share a
 * name, so the earlier one would become unreachable by key. Names in the settings list therefore
 * have to stay unique.
 */
val settingsByKey: Map<String, SettingDescriptor> = settings.associateBy { it.name }

/** De-duplicated category list. */
val settingKeys: List<String> = settings.map { it.category }.distinct()

/**
 * Matches the caller's key exactly, with no trimming or case folding. An unknown key ends in an
 * IllegalArgumentException whose text names the key and points to settings_list, so callers get an
 * error message instead of a null to handle.
 */
internal fun findSetting(name: String): SettingDescriptor =
    settingsByKey[name]
        ?: throw IllegalArgumentException("unknown setting: $name (call settings_list for the available keys)")

/** Reads a descriptor's normalized value out of a snapshot. */
internal fun SettingDescriptor.readValue(state: AppSettingsState): Any? = read(state).toStringList().toJsonValue()

/** Converts a raw snapshot value to a JSON-safe one. */
internal fun Any?.toJsonValue(): Any? =
    when (this) {
        // org.json's put drops a key when handed a Kotlin null, so JSONObject.NULL keeps "value"
        // and "default" present as explicit JSON nulls, for example selectedModel with no pick.
        // The Float branch goes through the float's own decimal text: 1.1f becomes 1.1 rather than
        // the widened 1.100000023841858. Collections become a JSONArray, and sets normally arrive
        // here already sorted by toStringList.
        null -> JSONObject.NULL
        is Float -> toString().toDouble()
        is Collection<*> -> JSONArray(toList())
        else -> this
    }

/** Normalizes string-set reads (favorites, hidden models, pins) to a stable sorted list. */
internal fun Any?.toStringList(): Any? = if (this is Set<*>) this.map { it.toString() }.sorted() else this

/** Checks a string value against a descriptor's validator, if it has one. */
internal fun SettingDescriptor.validateString(value: String) {
    // A validator returns null for an acceptable value and error text otherwise. A descriptor
    // without a validator also yields null through the safe call, so every string passes for it,
    // for example ttsOpenAiVoice.
    val validation = validator?.invoke(value)
    // require throws IllegalArgumentException carrying this message. The message has the form: the
    // setting name, a colon, the quoted value, and then the validator's own text. For example, it
    // starts with hiddenModelKeys: "abc" when hiddenModelKeys rejects "abc".
    require(validation == null) { "$name: \"$value\" $validation" }
}

/** Checks a number against a descriptor's min/max, if it has either. */
internal fun SettingDescriptor.checkRange(value: Double) {
    // A null bound means no limit on that side. The comparisons are strict, so the bounds
    // themselves are accepted: uiFontSize 12 and 22 both pass, while 11.5 is below.
    val below = min != null && value < min
    // Mirrors the lower check. For example, autoArchiveMaxSessions 500 passes and 501 is above.
    val above = max != null && value > max
    // Values in range return at once, so the bound formatting and the exception below are built
    // only on failure.
    if (!below && !above) return
    // Whole-number bounds print without a fraction: 12.0 shows as "12" and 180.0 as "180", while
    // 0.5 stays "0.5". A missing bound prints "-inf/inf".
    fun bound(b: Double?) = b?.let { if (it == Math.rint(it)) it.toLong().toString() else it.toString() } ?: "-inf/inf"
    // The same message covers both the too-low and the too-high case. For example, ttsSpeechRate
    // 3.0 gives "ttsSpeechRate must be between 0.5 and 2", and so does 0.1.
    throw IllegalArgumentException("$name must be between ${bound(min)} and ${bound(max)}")
}

/** Coerces a caller-supplied JSON scalar to a finite number for a NUMBER/INTEGER setting. */
internal fun SettingDescriptor.toNumber(value: Any?): Double =
    when (value) {
        is Number -> value.toDouble()
        is String -> value.trim().toDoubleOrNull()
        else -> null
    }?.takeIf { it.isFinite() }
        ?: throw IllegalArgumentException("$name must be a number")

/** Full agent-facing description of one setting: docs, constraints, reason, and, unless secret, current and default values. */
internal fun describeSetting(
    descriptor: SettingDescriptor,
    state: AppSettingsState,
): JSONObject =
    JSONObject()
        .put("key", descriptor.name)
        .put("category", descriptor.category)
        .put("description", descriptor.description)
        .put("type", descriptor.type.jsonType)
        .put("nullable", descriptor.nullable)
        .put("writable", descriptor.protectedReason == null)
        .apply {
            // The "options" key appears only when the descriptor has a non-empty options list, as
            // the ENUM entries do (theme lists eight names). Other types omit the key entirely
            // rather than sending an empty array.
            if (descriptor.options.isNotEmpty()) put("options", JSONArray(descriptor.options))
            // min and max are put as the descriptor's Double values, even for INTEGER settings.
            // For example, uiFontSize carries 12.0 and 22.0, and a side with no bound is left out.
            descriptor.min?.let { put("min", it) }
            descriptor.max?.let { put("max", it) }
            // Present only for protected keys. This pairs with "writable" being false above, so
            // the reason travels with the refusal.
            descriptor.protectedReason?.let { put("protectedReason", it) }
            // Secret descriptors skip readValue and the default entirely, so neither the current
            // nor the default text of a key is written into the result.
            if (descriptor.secret) {
                // Uses the raw read. A value that is not a String comes out as null here and
                // counts as unset.
                val current = descriptor.read(state) as? String
                // isSet is true only for a non-null, non-empty string, so an empty key reports
                // false. "value" is always an explicit JSON null, and no "default" key is added on
                // this branch.
                put("secret", true).put("isSet", !current.isNullOrEmpty()).put("value", JSONObject.NULL)
            } else {
                // The non-secret path goes through readValue. For example, pinnedSessionIds comes
                // out as a sorted JSON array and ttsPitch as a Double.
                put("value", descriptor.readValue(state))
                // The default is read from a new AppSettingsState() built with no arguments. It is
                // sorted by toStringList in descriptorDefaultValue and then converted here by
                // toJsonValue, so "value" and "default" have the same JSON shape and can be
                // compared directly.
                put("default", descriptorDefaultValue(descriptor).toJsonValue())
            }
        }

/** A pristine (never-touched) default value for a descriptor. */
internal fun descriptorDefaultValue(descriptor: SettingDescriptor): Any? =
    descriptor.read(AppSettingsState()).toStringList()
