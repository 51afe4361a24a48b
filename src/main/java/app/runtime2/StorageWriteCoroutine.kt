/*
 * Sends message as a permission response for target; runCatching discards any failure.
 */
package app.runtime2

import app.acp.AcpClient
import kotlinx.serialization.json.JsonPrimitive

private suspend fun writeStorage(repository: AcpClient, target: JsonPrimitive, message: String) {
    runCatching { repository.respondPermission(target, message) }
}
