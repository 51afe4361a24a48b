/*
 * The Claude Code CLI's sign-in state as the app tracks it, guarded by lock, and the account the
 * CLI itself reports as signed in (oauthAccount.emailAddress in the home directory's .claude.json).
 */
package app.runtime2

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.io.File

class ClaudeSignIn(private val homeDir: () -> File, private val json: Json) {
    val lock = Any()
    val mutableStatus = MutableStateFlow<ChatState>(ChatState.Disconnected)
    val status: StateFlow<ChatState> = mutableStatus.asStateFlow()

    /** A missing or unreadable file, or one without an account, gives null. */
    fun currentAccount(): String? = runCatching {
        val config = json.parseToJsonElement(File(homeDir(), ".claude.json").readText()).jsonObject
        config["oauthAccount"]?.jsonObject?.get("emailAddress")?.jsonPrimitive?.contentOrNull
    }.getOrNull()?.takeIf(String::isNotBlank)
}
