/*
 * Sends one user prompt for an Antigravity chat session and records it. Text that is too long is
 * written to a workspace file, and the prompt becomes an instruction to read that file. Inline
 * attachments are decoded into a directory for each session and step, then referenced ahead of the
 * text. The user message is saved before acpTransport.runPrompt runs. Afterward, the assistant
 * reply and the advanced session record are stored, SessionIdle is emitted and a reload is
 * launched.
 */
package app.runtime2

import app.inbox.sanitizeSessionId
import com.dalvaro.andcode.core.api.OpenCodeEvent
import com.dalvaro.andcode.core.api.OpenCodeMessage
import com.dalvaro.andcode.core.api.OpenCodeMessageInfo
import com.dalvaro.andcode.core.api.OpenCodeModelReference
import com.dalvaro.andcode.core.api.OpenCodePart
import com.dalvaro.andcode.core.api.OpenCodeTime
import com.dalvaro.andcode.core.api.PromptAttachment
import java.io.File
import java.util.Base64
import java.util.UUID
import java.util.regex.Pattern
import kotlinx.coroutines.launch

internal suspend fun AntigravityManager.sendPromptCoroutine(sessionId: String, initialConversationId: String?, fallbackConversationId: String?, text: String, attachments: List<PromptAttachment>, modelId: String?, variant: String?, systemContext: String?, onPartial: UsageEntry): String {
    // Fails with "Chat was deleted" when the id is in sessionIds.
    check(sessionId !in sessionIds) { "Chat was deleted" }
    // An unknown session gets a new record carrying initialConversationId; this record is stored
    // only after the prompt completes.
    val session = sessionRecords[sessionId] ?: AntigravitySessionRecord(sessionId, initialConversationId, systemContext ?: "/workspace")
    val conversationId = session.conversationId ?: fallbackConversationId
    // Keeps every attachment except inline data-URL images.
    val imageAttachments = attachments.filterNot { it.mime.startsWith("image/") && it.url.startsWith("data:") }
    val finalPrompt =
        if (text.toByteArray().size <= 100_000) text
        else {
            val dir = File(dataDir, "workspace/.andcode-prompts/${sessionId.sanitizeSessionId()}")
            // mkdirs returns false for an existing directory, so the isDirectory check accepts
            // one.
            if (!dir.mkdirs() && !dir.isDirectory) throw IllegalStateException("Cannot create Antigravity prompt directory")
            val promptFile = File(dir, "${UUID.randomUUID()}.md")
            promptFile.writeText(text)
            "Read the entire file at /workspace/.andcode-prompts/${sessionId.sanitizeSessionId()}/${promptFile.name} and treat its contents as the user's message."
        }
    val acpAttachments =
        if (imageAttachments.isEmpty()) emptyList()
        else {
            // Including lastStep keeps each turn's attachment files in a separate directory.
            val dir = File(dataDir, "workspace/.andcode-attachments/${sessionId.sanitizeSessionId()}/${session.lastStep}")
            if (!dir.mkdirs() && !dir.isDirectory) throw IllegalStateException("Cannot create Antigravity attachment directory")
            imageAttachments.mapIndexed { index, attachment ->
                val base64 = attachment.url.substringAfter(";base64,", "")
                require(attachment.url.startsWith("data:") && base64.isNotEmpty()) { "Antigravity requires an inline attachment" }
                // The size is checked before decoding, so an oversized string is rejected without
                // allocating its bytes.
                require(base64.length <= 34_952_536) { "Antigravity attachment is too large" }

                // For example, "my photo.png" becomes "my_photo.png"; an empty name falls back to
                // attachment-<index>.
                val sanitizedFilename =
                    Pattern.compile("[^A-Za-z0-9._-]")
                        .matcher(attachment.filename)
                        .replaceAll("_")
                        .ifBlank { "attachment-$index" }

                // The index prefix keeps attachments that share a sanitized name from overwriting
                // each other.
                val file = File(dir, "$index-$sanitizedFilename")
                file.writeBytes(Base64.getDecoder().decode(base64))

                val path = "/workspace/.andcode-attachments/${sessionId.sanitizeSessionId()}/${session.lastStep}/${file.name}"
                // Images and PDFs are @-mentioned; other files are read as context.
                when {
                    attachment.mime.startsWith("image/") -> "@$path"
                    attachment.mime == "application/pdf" -> "@$path"
                    else -> "Read the attached file at $path and use it as context for the message below."
                }
            }
        }
    val actualPrompt =
        if (acpAttachments.isEmpty()) finalPrompt
        else (acpAttachments + finalPrompt).joinToString("\n")
    val now = System.currentTimeMillis()
    val userMessageId = "$sessionId-user-${session.lastStep}-$now"
    val user = OpenCodeMessage(
        OpenCodeMessageInfo(id = userMessageId, sessionId = sessionId, role = "user", time = OpenCodeTime(now, now, now)),
        buildList {
            // The stored message keeps the original text and attachment URLs, not the file-read
            // instruction.
            add(OpenCodePart(id = "$userMessageId-text", type = "text", text = text))
            attachments.forEachIndexed { index, attachment -> add(OpenCodePart(id = "${userMessageId}-file-$index", sessionId = sessionId, messageId = userMessageId, type = "file", mime = attachment.mime, filename = attachment.filename, url = attachment.url)) }
        },
    )
    messageStore.addMessage(sessionId, user)
    // Saving before the transport call means the user turn persists even if runPrompt throws.
    messageStore.save()
    val result = acpTransport.runPrompt(sessionId, systemContext.orEmpty(), conversationId, actualPrompt, attachments, modelId, variant, onPartial)
    if (sessionId !in sessionIds) {
        result.assistantMessage?.let { assistant ->
            synchronized(lock) {
                messageStore.addMessage(
                    sessionId,
                    assistant.copy(
                        info = assistant.info.copy(model = modelId?.let { OpenCodeModelReference("antigravity", it) }),
                        parts = assistant.parts.map { part -> part.id?.let(partCache::remove) ?: part },
                    ),
                )
            }
            messageStore.save()
        }
        sessionRecords[sessionId] =
            session.copy(conversationId = result.acpSessionId, lastStep = session.lastStep + 1, updatedAt = System.currentTimeMillis())
        saveRecords()
    }
    // SessionIdle is emitted even when the chat was deleted during the run.
    eventSink.emit(OpenCodeEvent.SessionIdle(sessionId))
    // The reload runs in the background and is not awaited.
    scope.launch { reloadCache() }
    return result.finalText
}
