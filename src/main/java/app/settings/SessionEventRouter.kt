/*
 * Routes two-argument callbacks through one class, whose kind field picks the branch and says what
 * the untyped target, extra and arguments are cast to. The largest branch turns an ACP elicitation
 * request into questions for the user. It walks the requested schema's properties, builds one
 * QuestionPrompt and one AcpElicitationField per field, stores a PendingQuestion under the
 * question id, and then emits a QuestionAsked event. The other branches apply a model choice, pin
 * or unpin a session, start an agent runtime, or save wake word settings. Arguments of the wrong
 * type for the kind fail with ClassCastException.
 */
package app.settings

import androidx.compose.runtime.MutableState
import app.acp.AcpClient
import app.acp.AcpElicitationField
import app.acp.ChoiceEntry
import app.acp.ParsedAcpElicitation
import app.agent.Agent
import app.runtime2.AcpSessionHandler
import app.runtime2.ClaudeCodeAuth
import app.runtime2.PendingQuestion
import app.runtime2.SessionStartRoutine
import app.runtime2.stringValueOrNull
import app.workspace.ConnectionViewModel
import com.dalvaro.andcode.AndCodeApplication
import com.dalvaro.andcode.core.api.OpenCodeEvent
import com.dalvaro.andcode.core.api.QuestionOption
import com.dalvaro.andcode.core.api.QuestionPrompt
import com.dalvaro.andcode.core.api.QuestionRequest
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull

/**
 * Two-argument callbacks; [kind] selects which one runs.
 *
 *   kind=0 — model selected        (target: (providerId, modelId) callback, extra: MutableState<Boolean> reset to false)
 *   kind=1 — ACP elicitation request (target: AtomicReference<AcpClient>, extra: AcpSessionHandler)
 *   kind=2 — session pin toggled   (target: AndCodeApplication, extra: MutableState holding the current session id)
 *   kind=3 — start agents          (target: ConnectionViewModel, extra: AndCodeApplication)
 *   other  — wake word settings    (target: ProviderAuthViewModel, extra: callback run afterwards)
 */
class SessionEventRouter(
    private val target: Any,
    private val kind: Int,
    private val extra: Any?,
) : kotlin.jvm.functions.Function2<Any?, Any?, Unit> {
    /**
     * Casts to generic types such as MutableState<Boolean> or (String, String) -> Unit check only
     * the raw type at runtime, so a wrongly typed value gets past the cast and fails later, where
     * it is used.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?) {
        when (kind) {
            // The Boolean state is cleared only after the callback returns, so an exception in the
            // callback leaves the state set.
            0 -> {
                val providerId = p1 as String
                val modelId = p2 as String
                (target as (String, String) -> Unit)(providerId, modelId)
                (extra as MutableState<Boolean>).value = false
            }
            1 -> {
                val reqId = p1 as JsonPrimitive
                val parsed = p2 as JsonObject?
                val conn = (target as AtomicReference<AcpClient?>).get()
                // With no live client the request is dropped: nothing is stored, emitted or
                // launched.
                if (conn != null) {
                    val client = extra as AcpSessionHandler
                    val rawSessionId = parsed?.get("sessionId") as? JsonPrimitive
                    // The raw id is looked up in nameById and kept as it is when it has no entry.
                    // This value goes into the QuestionRequest and PendingQuestion, while
                    // parsedSessionId goes into ParsedAcpElicitation.
                    val sessionId = rawSessionId?.content?.let { client.nameById[it] ?: it }
                    val parsedSessionId = parsed?.stringValueOrNull("sessionId")
                    val schema = parsed?.get("requestedSchema") as? JsonObject
                    val properties = schema?.get("properties") as? JsonObject
                    val q =
                        if (parsedSessionId != null && properties != null) {
                            val message = parsed!!.stringValueOrNull("message") ?: ""
                            // An _other key is skipped only when its base key also exists. For
                            // example, properties {color, color_other} give one color question
                            // whose customKey is color_other, but a lone x_other becomes a
                            // question of its own.
                            val otherKeys = properties.keys.filter { it.endsWith("_other") }.toSet()
                            val questionList = mutableListOf<QuestionPrompt>()
                            val fieldList = mutableListOf<AcpElicitationField>()
                            for ((key, element) in properties) {
                                // "<key>_other" is the free-text companion of <key>, not a question of its own
                                if (otherKeys.contains(key) && properties.containsKey(key.removeSuffix("_other"))) continue
                                // Skip non-object fields
                                val prop = element as? JsonObject ?: continue
                                val otherKey = if (properties.containsKey("${key}_other")) "${key}_other" else null
                                val fieldType = prop.stringValueOrNull("type") ?: "string"
                                val multiple = fieldType == "array"
                                // The title falls back in this order: a non-blank title, then the
                                // description (even if blank), then the request message, then the
                                // key when the message is blank.
                                val title = prop.stringValueOrNull("title")?.takeIf { it.isNotBlank() }
                                    ?: prop.stringValueOrNull("description")
                                    ?: message.ifBlank { key }
                                // Array fields read choices from items, trying anyOf before oneOf,
                                // while scalar fields try oneOf before anyOf. Both fall back to
                                // enum, and the first array found wins even if it is empty.
                                val anyOfSchemas: JsonArray? =
                                    if (multiple) {
                                        val items = prop["items"] as? JsonObject
                                        (items?.get("anyOf") as? JsonArray)
                                            ?: (items?.get("oneOf") as? JsonArray)
                                            ?: (items?.get("enum") as? JsonArray)
                                    } else {
                                        (prop["oneOf"] as? JsonArray)
                                            ?: (prop["anyOf"] as? JsonArray)
                                            ?: (prop["enum"] as? JsonArray)
                                    }
                                val choices =
                                    anyOfSchemas?.mapNotNull { entry ->
                                        when (entry) {
                                            is JsonObject -> {
                                                // Object entries without a const string are dropped,
                                                // and the title defaults to the const value.
                                                val constValue = entry.stringValueOrNull("const") ?: return@mapNotNull null
                                                ChoiceEntry(
                                                    constValue = constValue,
                                                    title = entry.stringValueOrNull("title") ?: constValue,
                                                    description = entry.stringValueOrNull("description"),
                                                )
                                            }
                                            is JsonPrimitive -> {
                                                // A JSON null entry has no content and is dropped;
                                                // any other primitive serves as both label and
                                                // value.
                                                val s = entry.contentOrNull ?: return@mapNotNull null
                                                ChoiceEntry(s, s, null)
                                            }
                                            else -> null
                                        }
                                    } ?: emptyList()
                                // Free text is allowed when an _other companion exists or when no
                                // choices were found, so a plain string field is answered entirely
                                // by typing.
                                val fieldQuestion =
                                    QuestionPrompt(
                                        question = title,
                                        header = key.uppercase(),
                                        options = choices.map { QuestionOption(label = it.title, description = it.description) },
                                        multiple = multiple,
                                        custom = otherKey != null || choices.isEmpty(),
                                    )
                                questionList += fieldQuestion
                                // choices maps each shown label back to its const value; when
                                // entries share a title, only the last const is kept.
                                fieldList += AcpElicitationField(key = key, customKey = otherKey, multiple = multiple, choices = choices.associate { it.title to it.constValue })
                            }
                            // If every property was skipped, no elicitation is made and the same
                            // fallback runs as for a missing schema.
                            if (questionList.isEmpty()) {
                                null
                            } else {
                                // String ids get an s: prefix, so a string id "7" becomes s:7
                                // while a numeric 7 stays 7, and the two never share a
                                // pendingQuestions key.
                                val questionId = if (reqId.isString) "s:${reqId.content}" else reqId.content
                                ParsedAcpElicitation(
                                    pendingId = reqId,
                                    sessionId = parsedSessionId,
                                    questionRequest =
                                        QuestionRequest(
                                            id = questionId,
                                            sessionId = sessionId ?: parsedSessionId,
                                            questions = questionList,
                                        ),
                                    fields = fieldList,
                                )
                            }
                        } else {
                            null
                        }
                    if (q == null) {
                        // Without usable questions, the request id is handed to
                        // SessionStartRoutine on the handler's scope instead of being shown.
                        client.scope.launch(block = SessionStartRoutine(conn, reqId))
                    } else {
                        // The entry is stored before the event is sent, so anything reacting to
                        // QuestionAsked can already find it by question id. A later request with
                        // the same id replaces it.
                        client.pendingQuestions[q.questionRequest.id] =
                            PendingQuestion(
                                pendingId = reqId,
                                sessionId = q.questionRequest.sessionId,
                                request = q.questionRequest,
                                fields = q.fields,
                                connection = conn,
                            )
                        client.eventSink(OpenCodeEvent.QuestionAsked(q.questionRequest))
                    }
                }
            }
            // Pinning is direct; when unpinning, the second argument is true only when the session
            // differs from the one held in extra.
            2 -> {
                val sessionId = p1 as String
                val pinned = p2 as Boolean
                val application = target as AndCodeApplication
                if (pinned) {
                    application.sessionRepository.pin(sessionId)
                } else {
                    application.sessionRepository.unpin(sessionId, (extra as MutableState<String?>).value != sessionId)
                }
            }
            3 -> {
                val agents = p1 as Set<Agent>
                val isTemporary = p2 as Boolean
                val viewModel = target as ConnectionViewModel
                // Only the first matching branch runs, in the order checked. A set naming several
                // agents therefore starts just one runtime, and a set matching none starts
                // nothing.
                when {
                    Agent.OPEN_CODE in agents -> {
                        val bridge = viewModel.preferences
                        ClaudeCodeAuth.startRuntimeService(bridge.context, "com.example.andcode.local.INSTALL_AND_START", agents, isTemporary)
                    }
                    Agent.ANTIGRAVITY in agents -> (extra as AndCodeApplication).antigravityRuntime.start(agents, isTemporary)
                    Agent.CODEX in agents -> (extra as AndCodeApplication).codexRuntime.start(agents, isTemporary)
                    Agent.CLAUDE_CODE in agents -> viewModel.connectSession(isTemporary)
                }
            }
            else -> {
                // Any kind other than 0 to 3 lands here. The phrase is saved before the
                // sensitivity, and the extra callback runs only after both writes return.
                val phrase = p1 as String
                val sensitivity = p2 as Float
                val vm = target as ProviderAuthViewModel2
                val settings = vm.settingsRepository
                settings.setWakeWordPhrase(phrase)
                settings.setWakeWordSensitivity(sensitivity)
                (extra as () -> Unit)()
            }
        }
    }
}
