/*
 * Holds one turn's outcome: session id, optional message, final text, cancellation.
 */
package app.runtime2

import com.dalvaro.andcode.core.api.OpenCodeMessage

data class AntigravityAcpTurnResult(
    val acpSessionId: String,
    val assistantMessage: OpenCodeMessage?,
    val finalText: String,
    val cancelled: Boolean,
)
