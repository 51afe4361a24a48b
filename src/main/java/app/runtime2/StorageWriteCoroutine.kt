/*
 * Sends message as a permission response for target; runCatching discards any failure.
 */
package app.runtime2

import app.acp.AcpClient
import json.D_2

private suspend fun writeStorage(repository: AcpClient, target: D_2, message: String) {
    runCatching { repository.respondPermission(target, message) }
}
