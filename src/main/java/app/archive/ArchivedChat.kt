/*
 * Pairs a runtime id, optional agent and session; key() identifies it for deduplication.
 */
package app.archive

import app.agent.Agent
import com.dalvaro.andcode.core.api.OpenCodeSession

data class ArchivedChat(
    val runtimeId: String,
    val agent: Agent?,
    @JvmField val session: OpenCodeSession,
) {
    fun key(): String = "$runtimeId/${session.id}"
}
