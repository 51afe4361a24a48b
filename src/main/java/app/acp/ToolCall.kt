package app.acp

import kotlinx.serialization.json.JsonElement

/** the agent started or described a tool invocation */
data class ToolCall(
    override val sessionId: String,
    val toolCallId: String,
    val title: String,
    val status: String,
    val kind: String?,
    val rawInput: JsonElement?,
    val rawOutput: JsonElement?,
) : AcpTextHolder
