/*
 * Answers a pending question request and sends an allow response with the chosen options. write
 * reads <requestId>.json from the runtime work directory and converts it to the StoredRequest
 * shape that questionRequest accepts. It then pairs each question with the answer list at the same
 * index. It returns false when the file is missing or unparsable, or when questionRequest yields
 * nothing; otherwise it responds once and returns true.
 */
package app.runtime2

import java.io.File
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject

internal class QuestionAnswerWriter(
    private val host: ClaudeCodeProvider,
    private val requestId: String,
    private val answers: List<List<String>>,
) {
    suspend fun write(): Boolean {
        val hostAccess = host.host
        val workflows = hostAccess.runtimeWork
        val stored2 = File(workflows.dir, "$requestId.json")
            .takeIf { it.isFile }
            ?.let {
                runCatching { workflows.json.decodeFromString(StoredRequest2.serializer(), it.readText()) }
                    .getOrNull()
            } ?: return false
        // Kind matching ignores case, and any unrecognised value becomes PERMISSION.
        val kind = when (stored2.kind.lowercase()) {
            "question" -> PromptKind.QUESTION
            "elicitation" -> PromptKind.ELICITATION
            else -> PromptKind.PERMISSION
        }
        // A blank permission label falls back to the tool name.
        val legacy = StoredRequest(
            requestId = stored2.requestId,
            androidSessionId = stored2.androidSessionId,
            kind = kind,
            toolName = stored2.toolName,
            toolInputJson = stored2.toolInput.toString(),
            permissionLabel = stored2.permissionLabel.ifBlank { stored2.toolName },
            claudeSessionId = stored2.claudeSessionId,
        )
        val question = workflows.questionRequest(legacy) ?: return false

        val answerMap = buildMap {
            for ((index, prompt) in question.questions.withIndex()) {
                // Answers are matched by position, so ["A","B"] becomes "A, B". A missing list or
                // an empty selection gives a blank string, and that question is left out of the
                // map.
                val selected = answers.getOrNull(index).orEmpty().joinToString(", ")
                if (selected.isNotBlank()) put(prompt.question, selected)
            }
        }
        // Any failure in reading the stored tool input gives an empty JSON array rather than
        // aborting the reply.
        val originalQuestions = runCatching {
            hostAccess.sessionFiles.parseToJsonElement(legacy.toolInputJson).jsonObject["questions"]?.toString() ?: "[]"
        }
            .getOrDefault("[]")
            .let { runCatching { workflows.json.parseToJsonElement(it) }.getOrDefault(JsonArray(emptyList())) }
        val answersJson = JsonObject(answerMap.mapValues { JsonPrimitive(it.value) })
        val response = JsonObject(mapOf("questions" to originalQuestions, "answers" to answersJson))
        // updatedInput echoes the original questions along with the answers keyed by question
        // text, while payload carries the answers alone.
        workflows.respond(requestId, StoredResponse("allow", updatedInput = response, payload = answersJson))
        return true
    }
}
