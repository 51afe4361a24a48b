/*
 * Holds a prompt request, made of a session id and its ordered prompt blocks, and exposes
 * per-field serializers that AcpPromptParamsSerializer looks up by index.
 */
package app.acp

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer

@Serializable(AcpPromptParamsSerializer::class)
public data class AcpPromptParams(
  val sessionId: String,
  val prompt: List<AcpPromptBlock>,
) {
  public companion object {
    // Element serializers by index; only the prompt list needs a dedicated one.
    public val serializers: Array<KSerializer<*>?> = arrayOf(null,
        ListSerializer(AcpPromptBlockSerializer))
  }
}
