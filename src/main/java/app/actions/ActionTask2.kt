/*
 * Packs several UI callbacks into one no-argument function object that branches on kind and casts
 * its three untyped slots to the types each branch needs. Kind 0 removes a command from the
 * startup list and bumps a counter. Kind 1 plays a long-press haptic and toggles an archived chat
 * in a selection set. Kind 2 runs a callback and then passes a stored response to a consumer. Kind
 * 3 starts MCP OAuth, and any other kind applies a system prompt preset and raises a flag. A slot
 * of the wrong type throws ClassCastException, and the result is always Unit.
 */
package app.actions

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.lifecycle.viewModelScope
import app.archive.ArchivedChat
import app.chat.StoredResponse
import app.chat.ui2.toggleSelection
import app.files.HapticHelper
import app.files.UiEvent
import app.mcp.McpViewModel
import app.runtime2.SystemPromptPreset
import com.dalvaro.andcode.core.api.McpServer
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import java.io.File

internal class ActionTask2(
    private val kind: Int,
    private val ctx: Any?,
    private val setter: Any?,
    private val dirState: Any?
) : () -> Any {
    override fun invoke(): Any {
        when (kind) {
            0 -> {
                val runtimeDir = ctx as File
                val command = setter as String
                val commandsFile = File(runtimeDir, "workspace/.and-code/startup-commands.json")
                // Drop every startup entry that runs this command
                runCatching {
                    // A missing or unreadable file or invalid JSON ends the rewrite silently
                    // through runCatching.
                    val json = JSONObject(commandsFile.readText())
                    val commands = json.optJSONArray("commands")
                    // Without a commands array the file is left untouched.
                    if (commands != null) {
                        val kept = JSONArray()
                        for (i in 0 until commands.length()) {
                            val entry = commands.optJSONObject(i)
                            // Non-object entries are dropped along with matching ones. For
                            // example, [{command:a},{command:b}] with command a keeps only
                            // {command:b}.
                            if (entry != null && entry.optString("command") != command) {
                                kept.put(entry)
                            }
                        }
                        json.put("commands", kept)
                        // The file is rewritten with two-space indentation.
                        commandsFile.writeText(json.toString(2))
                    }
                }
                val counter = dirState as MutableIntState
                // The counter goes up whether or not the file rewrite succeeded.
                counter.intValue = counter.intValue + 1
            }
            1 -> {
                (ctx as HapticHelper).performHaptic(UiEvent.LONG_PRESS)
                toggleSelection(dirState as MutableState<Set<String?>>, setter as ArchivedChat)
            }
            // The callback in ctx always runs before the response is handed to the setter.
            2 -> {
                (ctx as () -> Unit)()
                (setter as (StoredResponse) -> Unit)(dirState as StoredResponse)
            }
            3 -> {
                val serverName = (setter as McpServer).name
                val key = ctx as McpViewModel
                val onAuthorizationUrl = dirState as (String) -> Unit
                val repo = key.sessionFor(key.sessionId)
                // Requires a live session, OAuth support and no sign-in already running, so
                // repeated taps do not start overlapping sign-ins.
                if (repo != null && key.uiState.value.supportsOAuth && !key.uiState.value.isAuthenticating) {
                    // The flag is set before launching, so a second call made meanwhile fails the
                    // guard above.
                    key.uiState.update { currentUiState -> currentUiState.copy(isAuthenticating = true) }
                    key.viewModelScope.launch {
                        try {
                            repo.mcpAuthenticate(serverName, onAuthorizationUrl)
                        } finally {
                            // The finally block clears the flag even if authentication throws or
                            // the coroutine is cancelled.
                            key.uiState.update { currentState -> currentState.copy(isAuthenticating = false) }
                        }
                    }
                }
            }
            else -> {
                (setter as MutableState<SystemPromptPreset>).value = ctx as SystemPromptPreset
                (dirState as MutableState<Boolean>).value = true
            }
        }
        return Unit
    }
}
