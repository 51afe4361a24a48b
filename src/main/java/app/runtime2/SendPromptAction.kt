/*
 * Sends one user prompt to a session's backing process: it resolves the directory, permission mode
 * and preset system prompt, then starts or reuses the process. Under a lock it records the message
 * and writes it to the process's stdin as a line of JSON.
 */
package app.runtime2

import com.dalvaro.andcode.core.api.OpenCodeEvent
import com.dalvaro.andcode.core.api.PromptRequest
import kotlinx.serialization.json.JsonObject

internal class SendPromptAction(
    private val services: ClaudeCodeProvider,
    private val sessionId: String,
    private val workspace: ClaudeSessionRecord,
    private val request: PromptRequest,
    private val model: String?,
    private val agent: String?,
)  {
    // Starts or reuses the session's process and writes the user prompt to its stdin.
    // Failures are reported as session events and then rethrown.
    suspend operator fun invoke() {
        val sessions = services.host

        // A null directory falls back to "/workspace", and a blank one gets the same fallback when
        // the session starts.
        val directory = workspace.session.directory ?: "/workspace"
        val text = request.text
        val permissionMode = ClaudePermissionMode.findStateByValue(workspace.permissionMode)
        val attachments = request.attachments
        // Custom system prompt of the session's prompt preset, if any.
        val customSystemPrompt = services.credentials
            .findPreset(workspace.promptId)?.prompt
        // Locking on the shared host means concurrent prompts cannot interleave their starts or
        // their stdin writes.
        val result = synchronized(sessions) {
            runCatching<Unit> {
                val running = sessions.startSession(
                    sessionId, directory.ifBlank { "/workspace" }, permissionMode, model, agent, customSystemPrompt,
                )
                // Resets the mapper's per-turn state so output from an earlier turn does not carry
                // into this one.
                running.mapper.turnFinished = false
                running.mapper.messageIdsWithTokens.clear()
                sessions.recordUserMessage(sessionId, text, model, attachments)
                val outputStream = running.process.outputStream
                val message = SessionManager.buildUserMessage(text, attachments)
                // One JSON object per line, ended by a newline.
                outputStream.write("${sessions.json.encodeToString(JsonObject.serializer(), message)}\n".toByteArray())
                outputStream.flush()
            }.onFailure { error ->
                sessions.events.emit(OpenCodeEvent.SessionError(sessionId, error.message))
                sessions.events.emit(OpenCodeEvent.SessionIdle(sessionId))
            }
        }
        // Rethrows only after the error and idle events are emitted, outside the lock.
        result.getOrThrow()
    }
}
