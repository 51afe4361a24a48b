/*
 * Passes the stored JSON value to the client's dispatcher with a null second argument, and
 * discards any throwable it raises.
 */
package app.runtime2

import app.acp.AcpClient
import kotlinx.serialization.json.JsonPrimitive

internal class ServerConfigSaver(
    private val writer: AcpClient,
    private val value: JsonPrimitive,
) {
    suspend fun run() {
        try {
            writer.respondPermission(value, null)
        } catch (t: Throwable) {
            // Failures are ignored.
        }
    }
}
