/*
 * The CLI's transcripts in the guest rootfs: one JSON-lines file per session under
 * ~/.claude/projects/<working directory with each '/' and '.' made '-'>/<session id>.jsonl. The
 * scan reads each file's session id, entrypoint, working directory, first user line (the title)
 * and first and last timestamps; the message reader turns its user and assistant lines into
 * messages.
 */
package app.runtime2

import com.dalvaro.andcode.core.api.OpenCodeMessage
import com.dalvaro.andcode.core.api.OpenCodeMessageInfo
import com.dalvaro.andcode.core.api.OpenCodePart
import com.dalvaro.andcode.core.api.OpenCodeTime
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import java.io.File

class ClaudeTranscriptStore(private val host: SessionManager) {
    val root: File get() = host.claudeHome

    /** Transcripts younger than this may still be written by a run the app does not know of. */
    val minAgeMillis = 5_000L

    fun projectDir(directory: String): File = File(root, "projects/" + directory.replace(Regex("[/.]"), "-"))

    fun activeSessionIds(): Set<String> = host.processes.keys.toSet()

    fun nowMillis(): Long = System.currentTimeMillis()

    /** The same three under the names the message restore (restoreClaudeMessages) reads them by. */
    val minTranscriptAgeMillis: Long get() = minAgeMillis
    fun knownSessionIds(): Set<String> = activeSessionIds()
    fun clock(): Long = nowMillis()

    /** The transcript of [sessionId] in any project folder, or null. */
    fun find(sessionId: String): File? =
        File(root, "projects").listFiles { it.isDirectory }?.map { File(it, "$sessionId.jsonl") }?.firstOrNull { it.isFile }

    /** Reads one transcript; null when it holds no session id. [forcedCwd] overrides the directory it records. */
    fun inspect(now: Long, file: File, forcedCwd: String?): DiscoveredClaudeSession? {
        val lines = lines(file)
        val sessionId = lines.firstNotNullOfOrNull { it.text("sessionId") } ?: return null
        val times = lines.mapNotNull { parseTimestampMillis(it.text("timestamp")) }
        val title = lines.filter { it.text("type") == "user" }.firstNotNullOfOrNull { line ->
            (line["message"] as? JsonObject)?.let(::messageContent)?.takeUnless(::isSyntheticMessage)?.let(::titleFromText)
        }
        return DiscoveredClaudeSession(
            sessionId = sessionId,
            entrypoint = lines.firstNotNullOfOrNull { it.text("entrypoint") },
            updatedMillis = times.maxOrNull() ?: file.lastModified().takeIf { it > 0 } ?: now,
            directory = forcedCwd ?: lines.firstNotNullOfOrNull { it.text("cwd") } ?: "/workspace",
            title = title ?: "Claude Code",
            created = times.minOrNull() ?: file.lastModified(),
        )
    }

    /** The user and assistant lines of [sessionId]'s transcript as messages, in file order. */
    fun readMessages(sessionId: String): List<OpenCodeMessage> = find(sessionId)?.let { parseTranscript(it, sessionId) }.orEmpty()

    /** The user and assistant lines of the transcript [file] as messages of [sessionId]. */
    fun parseTranscript(file: File, sessionId: String): List<OpenCodeMessage> {
        return lines(file).mapNotNull { line ->
            val role = line.text("type")?.takeIf { it == "user" || it == "assistant" } ?: return@mapNotNull null
            val message = line["message"] as? JsonObject ?: return@mapNotNull null
            val id = line.text("uuid") ?: return@mapNotNull null
            val text = messageContent(message)
            if (text.isBlank() || (role == "user" && isSyntheticMessage(text))) return@mapNotNull null
            val time = parseTimestampMillis(line.text("timestamp")) ?: 0L
            OpenCodeMessage(
                OpenCodeMessageInfo(id = id, sessionId = sessionId, role = role, time = OpenCodeTime(created = time), modelId = message.text("model")),
                listOf(OpenCodePart(id = "$id-text", sessionId = sessionId, messageId = id, type = "text", text = text)),
            )
        }
    }

    private fun lines(file: File): List<JsonObject> = file.readLines().mapNotNull { line ->
        runCatching { Json.parseToJsonElement(line).jsonObject }.getOrNull()
    }

    private fun JsonObject.text(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull
}
