/*
 * One chat turn of an Antigravity session: the prompt goes over the shared ACP connection while
 * the session's mutex is held; the reply is stored with the session's history and record, and the
 * listener hears of the turn's end.
 */
package app.runtime2

import com.dalvaro.andcode.core.api.OpenCodeModelReference
import com.dalvaro.andcode.core.api.PromptAttachment

/** Hears how a chat turn ends. */
fun interface AntigravityTurnListener {
    /** [finalText] is the assistant's reply; [cancelled] when the turn was aborted. */
    fun onTurnFinished(finalText: String, cancelled: Boolean)
}

internal class AntigravityTurn(
    private val manager: AntigravityManager,
    private val directory: String,
    private val sessionId: String,
    private val model: String,
    private val attachments: List<Any>,
    private val prompt: String,
    private val agent: String,
    private val variant: String,
    private val listener: AntigravityTurnListener,
) {
    /**
     * Fails when the session is busy for 30 minutes or the prompt fails. [agent] names the
     * permission mode; a blank [variant] leaves the thought level to the model id.
     */
    suspend fun run(): Result<Unit> = runCatching {
        manager.runExclusive(sessionId) {
            val record = manager.getRecord(sessionId)
            val result = manager.acpTransport.runPrompt(
                appSessionId = sessionId,
                cwd = directory.ifBlank { record?.workspace ?: "/workspace" },
                acpSessionId = record?.conversationId,
                prompt = prompt,
                attachments = attachments.filterIsInstance<PromptAttachment>(),
                model = model.ifBlank { null },
                thought = variant.ifBlank { null },
                option = PermissionMode.fromValue(agent),
            )
            manager.recordTurn(sessionId, directory, result, model.ifBlank { null }?.let { OpenCodeModelReference("antigravity", it) })
            listener.onTurnFinished(result.finalText, result.cancelled)
        }
    }
}
