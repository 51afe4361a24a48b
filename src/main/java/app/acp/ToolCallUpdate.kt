package app.acp

import kotlinx.serialization.json.JsonElement

/** an update to a previously reported tool invocation */
data class ToolCallUpdate(
    override val sessionId: String,
    val toolCallId: String,
    val status: String?,
    val title: String?,
    val rawInput: JsonElement?,
    val rawOutput: JsonElement?,
) : AcpTextHolder
