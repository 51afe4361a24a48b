package app.ui2

import app.chat.truncateText
import com.dalvaro.andcode.core.api.OpenCodeMessage
import kotlinx.serialization.json.JsonPrimitive

/**
 * The message with each part's text output capped as truncateText caps displayed text; the same
 * instance when no output was cut, so a caller can tell that nothing changed.
 */
fun truncateToolOutputs(message: OpenCodeMessage): OpenCodeMessage {
    var changed = false
    val parts = message.parts.map { part ->
        val output = (part.state?.get("output") as? JsonPrimitive)?.takeIf { it.isString }?.content ?: return@map part
        val bounded = truncateText(output)
        if (!bounded.shortened) return@map part
        changed = true
        part.copy(state = part.state.orEmpty() + ("output" to JsonPrimitive(bounded.text)))
    }
    return if (changed) message.copy(parts = parts) else message
}
