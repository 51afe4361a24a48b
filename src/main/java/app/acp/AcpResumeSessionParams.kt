/*
 * Parameters for resuming a session: a required session id and working directory, plus MCP server
 * configurations kept as untyped JSON objects, which default to an empty list.
 */
package app.acp

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonObject

@Serializable(AcpResumeSessionParamsSerializer::class)
public data class AcpResumeSessionParams(
  val sessionId: String,
  val cwd: String,
  val mcpServers: List<JsonObject> = emptyList(),
) {
  public companion object {
    // Element serializers by index; only the MCP server list needs a dedicated one.
    public val serializers: Array<KSerializer<*>?> = arrayOf(null, null,
        ListSerializer(JsonObject.serializer()))
  }
}
