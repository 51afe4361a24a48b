/*
 * Serializable record of a pending tool request, tied to its request and session IDs.
 */
package app.runtime2

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject

/**
 * Missing fields decode to defaults: empty JSON object input, empty label, version 1 and the
 * current wall-clock time.
 */
@Serializable
internal data class StoredRequest2(
    val v: Int = 1,
    val kind: String,
    val requestId: String,
    val androidSessionId: String,
    val claudeSessionId: String? = null,
    val toolName: String,
    val toolInput: JsonElement = JsonObject(emptyMap()),
    val permissionLabel: String = "",
    val createdAtMs: Long = System.currentTimeMillis(),
) {
    /** The format version, as StoredRequestSerializer names it. */
    val version: Int get() = v
}
