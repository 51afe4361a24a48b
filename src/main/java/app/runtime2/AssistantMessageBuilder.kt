/*
 * Collects message parts by id and turns them into an assistant-role OpenCodeMessage. The creation
 * time is fixed when the builder is constructed. updated and completed are both stamped with the
 * time build is called. build is synchronized and returns a list snapshot of the parts.
 */
package app.runtime2

import com.dalvaro.andcode.core.api.OpenCodeMessage
import com.dalvaro.andcode.core.api.OpenCodeMessageInfo
import com.dalvaro.andcode.core.api.OpenCodePart
import com.dalvaro.andcode.core.api.OpenCodeModelReference
import com.dalvaro.andcode.core.api.OpenCodeTime

class AssistantMessageBuilder(
    val messageId: String,
    val sessionId: String,
    val modelId: String?,
) {
    private val createdAt = System.currentTimeMillis()
    /**
     * The linked map keeps first-insertion order. Putting an existing id again replaces the part
     * but keeps its original position.
     */
    val partsById = linkedMapOf<String, OpenCodePart>()

    @Synchronized
    fun build(): OpenCodeMessage? {
        // A builder with no parts yields null instead of an empty message.
        if (partsById.isEmpty()) return null
        val now = System.currentTimeMillis()
        val time = OpenCodeTime(created = createdAt, updated = now, completed = now)
        // A model reference is attached only when modelId is set, using the same fixed provider id
        // as the message info.
        val modelRef =
            if (modelId != null) {
                OpenCodeModelReference(providerId = "antigravity", modelId = modelId)
            } else {
                null
            }
        return OpenCodeMessage(
            info =
                OpenCodeMessageInfo(
                    id = messageId,
                    sessionId = sessionId,
                    role = "assistant",
                    time = time,
                    providerId = "antigravity",
                    model = modelRef,
                ),
            parts = partsById.values.toList(),
        )
    }
}
