/*
 * The Codex side of a chat: its app-server ([runtime]) and what it last reported about the
 * account. loadAuth asks the app-server whether an account is signed in, loadModels lists the
 * models it offers; applyAuth keeps the sign-in state for the provider catalog.
 */
package app.runtime2

import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject

class CodexSession(val runtime: ProcessManager) {
    @Volatile
    var signedIn: Boolean = false
        private set

    /** True when the app-server reports a signed-in account ("account/read" gives a non-null account). */
    suspend fun loadAuth(): Boolean {
        val result = runtime.connect().sendRequest("account/read", buildJsonObject { put("refreshToken", JsonPrimitive(false)) })
        return result["account"].let { it != null && it !is JsonNull }
    }

    /** The app-server's "model/list" result: the models under "data". */
    suspend fun loadModels(): JsonObject = runtime.connect().sendRequest("model/list", null)

    fun applyAuth(connected: Boolean) {
        signedIn = connected
    }
}
