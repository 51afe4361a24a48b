package app.acp

/** streaming agent text chunk */
data class AgentMessageChunk(override val sessionId: String, val text: String) : AcpTextHolder
