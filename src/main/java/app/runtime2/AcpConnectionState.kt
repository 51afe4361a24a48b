/*
 * The state runtime2.AcpClient keeps per ACP connection and per open request: the live connection
 * (transport, RPC client, update mapper, reader job), permission and question requests waiting
 * for the user, and the model id encoding of thought levels.
 */
package app.runtime2

import app.acp.AcpElicitationField
import app.acp.AcpPermissionOption
import app.acp.SessionUpdateMapper
import app.permission.PermissionRequest2
import com.dalvaro.andcode.core.api.QuestionOption
import com.dalvaro.andcode.core.api.QuestionPrompt
import com.dalvaro.andcode.core.api.QuestionRequest
import kotlinx.coroutines.Job
import kotlinx.serialization.json.JsonPrimitive

/** One turn's outcome as runPrompt returns it. */
typealias AcpTurnResult = AntigravityAcpTurnResult

/** The one live ACP connection: its process transport, RPC client, update mapper and reader job. */
internal data class ActiveConnection(
    val transport: AntigravityAcpTransport,
    val client: app.acp.AcpClient,
    val mapper: SessionUpdateMapper,
    val job: Job,
)

/** A `session/request_permission` waiting for the user's reply, answered over [client]. */
internal data class PendingPermission(
    val requestId: JsonPrimitive,
    val appSessionId: String,
    val options: List<AcpPermissionOption>,
    val client: app.acp.AcpClient,
)

/**
 * An `elicitation/create` waiting for the user's answers, answered over [client]; [fields] map the
 * answers back to the form's keys, and [request] is the question the user sees.
 */
internal class PendingQuestion(
    val requestId: JsonPrimitive,
    val appSessionId: String?,
    val acpSessionId: String?,
    val fields: List<AcpElicitationField>,
    val client: app.acp.AcpClient,
    /** The question the user sees; by default one prompt per field, its choices the field's titles. */
    val request: QuestionRequest = QuestionRequest(
        id = requestId.content,
        sessionId = appSessionId ?: acpSessionId.orEmpty(),
        questions = fields.map { field ->
            QuestionPrompt(
                question = field.key,
                header = field.key.uppercase(),
                options = field.titleToConst.keys.map { QuestionOption(it) },
                multiple = field.isArray,
                custom = field.otherKey != null || field.titleToConst.isEmpty(),
            )
        },
    ),
) {
    constructor(
        pendingId: JsonPrimitive,
        sessionId: String?,
        request: QuestionRequest,
        fields: List<AcpElicitationField>,
        connection: app.acp.AcpClient,
    ) : this(pendingId, sessionId, null, fields, connection, request)
}

/**
 * The option that answers a permission request with [reply]: "always" prefers an allow_always
 * option, a rejection a reject option (reject_always when [always]); null cancels the request.
 */
internal fun selectPermissionOptionId(
    options: List<AcpPermissionOption>,
    reply: PermissionRequest2,
    always: Boolean,
): String? {
    val kinds = when {
        reply == PermissionRequest2.REJECT -> if (always) listOf("reject_always", "reject_once") else listOf("reject_once", "reject_always")
        reply == PermissionRequest2.ALWAYS || always -> listOf("allow_always", "allow_once")
        else -> listOf("allow_once", "allow_always")
    }
    return kinds.firstNotNullOfOrNull { kind -> options.firstOrNull { it.kind == kind }?.optionId }
}

/** Thought levels a model id may carry as its last "-" segment (Entry.fullName). */
private val THOUGHT_LEVELS = setOf("minimal", "low", "medium", "high")

/**
 * Splits an encoded model id "<model>-<thought level>" into its model (providerId) and thought
 * level (optionId); empty when the id carries no thought level.
 */
internal fun splitEncodedId(modelId: String): List<EncodedModelId> {
    val level = modelId.substringAfterLast('-', "")
    if (level !in THOUGHT_LEVELS || modelId.length == level.length + 1) return emptyList()
    return listOf(EncodedModelId(modelId.substringBeforeLast('-'), level))
}

internal data class EncodedModelId(val providerId: String, val optionId: String)
