package app.acp

/** the agent switched mode */
data class ModeChanged(override val sessionId: String, @JvmField val modeId: String) : AcpTextHolder
