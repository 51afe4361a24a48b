/*
 * Question request awaiting answers, with its request id, session and question ids; toString
 * labels it PendingQuestion rather than PendingQuestion2.
 */
package app.runtime2

import com.dalvaro.andcode.core.api.QuestionRequest
import kotlinx.serialization.json.JsonElement

internal data class PendingQuestion2(
    val rpcId: JsonElement,
    val sessionId: String,
    val questionIds: List<String>,
    val request: QuestionRequest,
) {
    override fun toString(): String {
        return "PendingQuestion(rpcId=$rpcId, sessionId=$sessionId, questionIds=$questionIds, request=$request)"
    }
}
