/*
 * The Claude CLI's pending requests as the app sees them: the bridge folder the guest sees as
 * $ANDCODE_CLAUDE_BRIDGE (/root/.andcode/claude-bridge, bound by buildProotCommand) holds one
 * <requestId>.json per tool call waiting for the user (StoredRequest2: a permission, or an
 * AskUserQuestion question), and the app's answer takes its place as <requestId>.response.json
 * (StoredResponse), written whole so that the waiting side never reads half of it.
 */
package app.runtime.work

import app.runtime2.PromptKind
import app.runtime2.StoredRequest
import app.runtime2.StoredRequest2
import app.runtime2.StoredResponse
import com.dalvaro.andcode.core.api.PermissionRequest
import com.dalvaro.andcode.core.api.QuestionOption
import com.dalvaro.andcode.core.api.QuestionPrompt
import com.dalvaro.andcode.core.api.QuestionRequest
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import java.io.File
import java.util.concurrent.ConcurrentHashMap

internal class RuntimeWork(val dir: File, val json: Json) {
    /** Ids of the requests already reported as events (EventCollector claims each once). */
    @JvmField val handled: ConcurrentHashMap.KeySetView<String, Boolean> = ConcurrentHashMap.newKeySet()

    /** The requests with no answer yet, oldest first; unreadable files are skipped. */
    fun storedRequests(): ArrayList<StoredRequest2> =
        dir.listFiles { file -> file.isFile && file.name.endsWith(".json") && !file.name.endsWith(RESPONSE) }.orEmpty()
            .mapNotNull { runCatching { json.decodeFromString(StoredRequest2.serializer(), it.readText()) }.getOrNull() }
            .sortedBy { it.createdAtMs }
            .toCollection(ArrayList())

    /** The question a request asks (its tool input's questions, as AskUserQuestion gives them); null for any other request. */
    fun questionRequest(request: StoredRequest): QuestionRequest? {
        val input = runCatching { json.parseToJsonElement(request.toolInputJson).jsonObject }.getOrNull() ?: return null
        val questions = (input["questions"] as? JsonArray)?.mapNotNull { item ->
            val question = item as? JsonObject ?: return@mapNotNull null
            QuestionPrompt(
                question = question.text("question") ?: return@mapNotNull null,
                header = question.text("header"),
                options = (question["options"] as? JsonArray).orEmpty().mapNotNull { option ->
                    (option as? JsonObject)?.let { o -> o.text("label")?.let { QuestionOption(it, o.text("description")) } }
                },
                multiple = (question["multiSelect"] as? JsonPrimitive)?.booleanOrNull ?: false,
            )
        }.orEmpty()
        if (questions.isEmpty()) return null
        return QuestionRequest(request.requestId, request.androidSessionId, questions)
    }

    fun toQuestionRequest(request: StoredRequest): QuestionRequest? = questionRequest(request)

    /** A request as a permission to ask for: its label, and the tool with its input as metadata. */
    fun toPermissionRequest(request: StoredRequest) = PermissionRequest(
        id = request.requestId,
        sessionId = request.androidSessionId,
        action = request.permissionLabel,
        metadata = mapOf("tool" to JsonPrimitive(request.toolName), "input" to (runCatching { json.parseToJsonElement(request.toolInputJson) }.getOrNull() ?: JsonObject(emptyMap()))),
    )

    /** Answers [requestId] with [response]; the request is no longer pending. */
    fun respond(requestId: String, response: StoredResponse) {
        dir.mkdirs()
        val temporary = File(dir, "$requestId$RESPONSE.tmp")
        temporary.writeText(json.encodeToString(StoredResponse.serializer(), response))
        if (!temporary.renameTo(File(dir, requestId + RESPONSE))) error("Could not answer request $requestId")
        File(dir, "$requestId.json").delete()
    }

    private fun JsonObject.text(key: String): String? = (this[key] as? JsonPrimitive)?.contentOrNull

    companion object {
        private const val RESPONSE = ".response.json"

        /** The stored request as the question and permission readers take it: its kind by name, a permission when unknown. */
        @JvmStatic
        fun toStoredRequest(request: StoredRequest2) = StoredRequest(
            requestId = request.requestId,
            androidSessionId = request.androidSessionId,
            kind = when (request.kind.lowercase()) {
                "question" -> PromptKind.QUESTION
                "elicitation" -> PromptKind.ELICITATION
                else -> PromptKind.PERMISSION
            },
            toolName = request.toolName,
            toolInputJson = request.toolInput.toString(),
            permissionLabel = request.permissionLabel.ifBlank { request.toolName },
            claudeSessionId = request.claudeSessionId,
        )
    }
}
