package app.prefs

import android.content.Context
import android.content.SharedPreferences
import com.dalvaro.andcode.data.connection.ConnectionProfile
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/**
 * The app's one SharedPreferences file, with the typed reads that several stores share. Setters
 * that belong to one screen or store write through [prefs] themselves.
 */
class PreferenceStore(context: Context) : app.session.ChatShare {
    val prefs: SharedPreferences = context.applicationContext.getSharedPreferences("andcode", Context.MODE_PRIVATE)

    /** The application context, for the system state AppSettingsStore.load reads beside the preferences. */
    val appContext: Context = context.applicationContext

    /** The same preferences, under the name the runtime and DI code use. */
    val sharedPreferences: SharedPreferences get() = prefs

    /** Recently used model keys, newest first, stored as one newline-joined string. */
    fun recentModels(): List<String> = readLines("recent_models")

    /** The saved Codex fast-mode choice, or null when none was saved. */
    fun codexFastMode(): Boolean? =
        if (prefs.contains("codex_fast_mode")) prefs.getBoolean("codex_fast_mode", false) else null

    /** API keys the app manages per provider id; a missing or unreadable value gives no keys. */
    fun managedProviderApiKeys(): Map<String, String> {
        val raw = prefs.getString("provider_api_keys", null)?.takeIf { it.isNotBlank() } ?: return emptyMap()
        return runCatching {
            Json.decodeFromString(MapSerializer(String.serializer(), String.serializer()), raw)
        }.getOrDefault(emptyMap())
    }

    fun githubToken(): String? = prefs.getString("github_token", null)

    // Chat scaffold's provider setup dialog: the provider API key it asks for.
    var apiKey: String?
        get() = prefs.getString("api_key", null)
        set(value) = prefs.edit().putString("api_key", value).apply()

    // caldalin: the star prompt's stored answer (null until the user answered), and the
    // preferences under the name the star prompt reads them by.
    fun starPromptAnswer(): Boolean? =
        if (prefs.contains("github_star_prompt_answer")) prefs.getBoolean("github_star_prompt_answer", false) else null

    val sharedPrefs: SharedPreferences get() = prefs

    /** The last star count fetched for the project's repository, or null before the first fetch. */
    fun cachedStarCount(): Int? =
        if (prefs.contains("github_star_count_cache")) prefs.getInt("github_star_count_cache", 0) else null

    /** Whether the signed-in user had starred the repository at the last check, or null if unknown. */
    fun cachedStarred(): Boolean? =
        if (prefs.contains("github_starred_cache")) prefs.getBoolean("github_starred_cache", false) else null

    /** Working folders the user added by hand, in the order added. */
    var customPaths: List<String>
        get() = readLines("custom_paths")
        set(value) = writeLines("custom_paths", value)

    /** Working folders taken from the server, in the server's order. */
    var serverPaths: List<String>
        get() = readLines("server_paths")
        set(value) = writeLines("server_paths", value)

    /** Saves the restored sessions as "<number>:<session id>" entries, the form AppSettingsStore loads. */
    fun saveRestoredSessions(sessions: Map<String, Long>) {
        prefs.edit().putStringSet("restored_sessions", sessions.map { (id, number) -> "$number:$id" }.toSet()).apply()
    }

    private fun readLines(key: String): List<String> =
        prefs.getString(key, null).orEmpty().split('\n').filter { it.isNotBlank() }

    private fun writeLines(key: String, value: List<String>) {
        prefs.edit().putString(key, value.joinToString("\n")).apply()
    }

    // app/connection: the saved OpenCode server profiles (ConnectionRepository, the connection screens)
    /** The saved server profiles, stored as a JSON list under "connections"; unreadable JSON reads as none. */
    val connections: List<ConnectionProfile>
        get() = prefs.getString("connections", null)?.takeIf { it.isNotBlank() }
            ?.let { runCatching { connectionJson.decodeFromString(ListSerializer(ConnectionProfile.serializer()), it) }.getOrNull() }
            .orEmpty()

    /** Id of the chosen profile, or null when none was chosen. */
    val selectedConnection: String? get() = prefs.getString("selected_connection", null)

    /** [connections] and [selectedConnection] under the names the settings screens call. */
    fun connections(): List<ConnectionProfile> = connections

    fun selectedConnectionId(): String? = selectedConnection

    // Every stored preference at this moment, key to value (what the runtime's settings readers look keys up in).
    fun snapshot(): Map<String, *> = prefs.all

    /** The preference snapshot under the name ApplicationSupplier reads it by. */
    fun preferences(): Map<String, *> = snapshot()

    // Wireless ADB: the port adb last connected to (removed on disconnect), under the names its callers use.
    fun savedPort(): Int? = prefs.getInt("adb_connection_port", 0).takeIf { it > 0 }

    val port: Int? get() = savedPort()

    fun defaultPort(): Int? = savedPort()

    fun currentPort(): Int? = savedPort()

    val preferences: SharedPreferences get() = prefs
}

/** The JSON form of the saved connection profiles; fields that later versions add are skipped. */
val connectionJson: Json = Json { ignoreUnknownKeys = true }
