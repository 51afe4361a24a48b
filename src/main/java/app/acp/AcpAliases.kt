package app.acp

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

// The ACP client names some of the protocol's classes by their role; these are the same classes.

/** A `tool_call_update` signal. */
typealias AcpUpdate = ToolCallUpdate

/** A `session/update` of a type the client does not model. */
typealias UnknownSessionUpdate = Unknown

/** One block of a prompt. */
typealias AcpContentBlock = AcpPromptBlock

/** Params of `session/new`. */
typealias AcpNewSessionRequest = AcpNewSessionParams

/** Params of `session/prompt`. */
typealias AcpPromptRequest = AcpPromptParams

/** Params of `initialize`. */
typealias AcpInitializeRequest = AcpInitializeParams

/** The `initialize` params for a client of version [clientVersion]. */
fun AcpInitializeRequest(clientVersion: String): AcpInitializeParams = AcpInitializeParams(clientInfo = AcpClientInfo(version = clientVersion))

/** An MCP server configuration, passed on to the agent as it is. */
typealias AcpMcpServer = JsonObject

/** The value of a session config option. */
typealias AcpConfigValue = JsonElement

/** A tool call's input. */
typealias AcpToolCallInput = JsonElement

/** A tool call's content. */
typealias AcpToolCallContent = JsonElement

/** The streaming state of the assistant message of one turn. */
typealias AssistantTurn = StreamedMessage
