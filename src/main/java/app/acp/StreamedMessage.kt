/*
 * Mutable streaming state for one message. It holds separate text and reasoning buffers,
 * tool-call, update, plan and mode maps kept in insertion order, and a reference to whichever
 * buffer is current.
 */
package app.acp

import buffer.ChunkBuffer

/**
 * Streaming state for one message.
 */
internal class StreamedMessage(@JvmField val messageId: String) {
    @JvmField val textChunk: ChunkBuffer = ChunkBuffer("text")
    @JvmField val reasoningChunk: ChunkBuffer = ChunkBuffer("reasoning")
    @JvmField val toolCalls: MutableMap<String, ToolCall> = LinkedHashMap()
    @JvmField val toolUpdates: MutableMap<String, ToolCallUpdate> = LinkedHashMap()
    @JvmField val plans: MutableMap<String, Any> = LinkedHashMap()
    @JvmField val modes: MutableMap<String, Any> = LinkedHashMap()
    @JvmField var currentChunk: ChunkBuffer? = null
}
