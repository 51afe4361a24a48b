/*
 * Ties an OpenCode session to its owning runtime's id, with an optional agent.
 */
package app.session

import app.agent.Agent
import com.dalvaro.andcode.core.api.OpenCodeSession

data class RuntimeSessionRef(
    val runtimeId: String,
    val agent: Agent?,
    val session: OpenCodeSession,
)
