/*
 * Approval request awaiting an answer; the raw JsonElement id fits both numeric and string ids.
 */
package app.runtime2

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

internal data class PendingApproval(
    val rpcId: JsonElement,
    val sessionId: String,
    val kind: ApprovalKind,
    val requestedPermissions: JsonObject?,
)
