package app.acp

import com.dalvaro.andcode.core.api.QuestionRequest
import kotlinx.serialization.json.JsonPrimitive

/** Parsed `elicitation/create` payload together with its typed question request. */
data class ParsedAcpElicitation(
    val requestId: JsonPrimitive,
    val acpSessionId: String,
    val questionRequest: QuestionRequest,
    val fields: List<AcpElicitationField>,
)
