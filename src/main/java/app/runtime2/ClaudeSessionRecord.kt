/*
 * Serializable per-session state that pairs a session with its permission mode, model, effort,
 * archive flag and prompt id; any field missing from the data takes the default shown.
 */
package app.runtime2

import com.dalvaro.andcode.core.api.OpenCodeSession
import kotlinx.serialization.Serializable

@Serializable
data class ClaudeSessionRecord(
    val session: OpenCodeSession,
    val permissionMode: String = ClaudePermissionMode.DEFAULT.wireName,
    val model: String = "sonnet",
    val effort: String? = null,
    val archived: Boolean = false,
    val promptId: String? = null,
) {
    /** The session's model with its effort, as the model picker shows it. */
    val modelSelection: Pair<String, String?> get() = model to effort
}
