/*
 * Mutable streaming state for one message. It holds separate text and reasoning buffers,
 * tool-call, update, plan and mode maps kept in insertion order, and a reference to whichever
 * buffer is current.
 */
package app.acp

import buffer.ChunkBuffer
import kotlinx.serialization.json.JsonElement

/**
 * Streaming state for one message.
 */
class StreamedMessage(@JvmField val messageId: String) {
    @JvmField val textChunk: ChunkBuffer = ChunkBuffer("text")
    @JvmField val reasoningChunk: ChunkBuffer = ChunkBuffer("reasoning")
    @JvmField val toolCalls: MutableMap<String, String> = LinkedHashMap()
    @JvmField val toolUpdates: MutableMap<String, String> = LinkedHashMap()
    @JvmField val plans: MutableMap<String, JsonElement> = LinkedHashMap()
    @JvmField val modes: MutableMap<String, JsonElement> = LinkedHashMap()
    @JvmField var currentChunk: ChunkBuffer? = null
}
