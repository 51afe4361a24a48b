package app.acp

/**
 * A typed `session/update` signal of the ACP agent, naming the agent session it belongs to.
 * (AcpTextHolder.java holds the compiled form of this interface; a Kotlin property can't
 * override its Java getter, so this declaration is the one built.)
 */
interface AcpTextHolder {
    val sessionId: String
}

/** A typed `session/update` signal. */
typealias AcpRuntimeSignal = AcpTextHolder
