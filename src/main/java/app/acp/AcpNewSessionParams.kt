/*
 * Parameters for creating a session: a required working directory and a server list that is empty
 * by default.
 */
package app.acp

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class AcpNewSessionParams(
    val cwd: String,
    val mcpServers: List<JsonObject> = emptyList(),
)
