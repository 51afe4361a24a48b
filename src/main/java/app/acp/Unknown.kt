package app.acp

/** an update of a type not modelled in detail */
data class Unknown(override val sessionId: String, val updateType: String) : AcpTextHolder
