package app.acp

/**
 * An error returned by the agent in a JSON-RPC response.
 */
class AcpRpcException(
    code: Int,
    override val message: String,
) : IllegalStateException("ACP JSON-RPC error $code: $message")
