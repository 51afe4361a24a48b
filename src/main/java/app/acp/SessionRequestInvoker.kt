/*
 * Acts as a function from request id to encoded request text, so the caller can assign the id at
 * send time. The same key and payload fill whichever params type kind selects.
 */
package app.acp

import kotlinx.serialization.json.JsonObject

/**
 * Encodes a JSON-RPC request for the given id: "session/new" when [kind] is 0,
 * "session/prompt" otherwise.
 */
internal class SessionRequestInvoker(
    private val client: AcpClient,
    private val key: String,
    private val payload: List<Any>,
    private val kind: Int,
) : (Long) -> String {

    override fun invoke(id: Long): String {
        if (this.kind != 0) {
            val rpc = this.client.rpc
            val params = AcpPromptParams(this.key, this.payload as List<AcpPromptBlock>)
            val json = rpc.json
            // The params become a JsonElement through the rpc's own Json instance, so its settings
            // apply before encodeRequest adds the id and method.
            return rpc.encodeRequest(id, "session/prompt", json.encodeToJsonElement(AcpPromptParams.serializer(), params))
        }
        val rpc = this.client.rpc
        val params = AcpNewSessionParams(this.key, this.payload as List<JsonObject>)
        val json = rpc.json
        return rpc.encodeRequest(id, "session/new", json.encodeToJsonElement(AcpNewSessionParams.serializer(), params))
    }
}
