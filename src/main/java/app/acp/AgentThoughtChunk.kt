package app.acp

/** streaming agent reasoning chunk */
data class AgentThoughtChunk(override val sessionId: String, val text: String) : AcpTextHolder
