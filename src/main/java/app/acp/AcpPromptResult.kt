package app.acp

import kotlinx.serialization.Serializable

/**
 * Only the stop reason is captured; it defaults to `end_turn`.
 */
@Serializable(AcpPromptResultSerializer::class)
public data class AcpPromptResult(
  val stopReason: String = "end_turn",
)
