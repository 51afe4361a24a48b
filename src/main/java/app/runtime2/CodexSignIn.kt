/*
 * Signs the Codex app-server into its OpenAI account: beginAuth starts a ChatGPT login
 * ("account/login/start") and opens its authorization page in the browser (the app-server's
 * callback listens on this device's loopback), submitAuthCode signs in with an API key,
 * cancelAuth drops the pending login, logout signs out; refresh and each end recheck the sign-in
 * through the Codex coordinator.
 */
package app.runtime2

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import kotlinx.coroutines.launch
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class CodexSignIn(private val context: Context, private val coordinator: AgentCoordinator) {
    @Volatile
    private var pending: ChatgptLogin? = null

    fun beginAuth() {
        coordinator.scope.launch {
            coordinator.repository.request("account/login/start", buildJsonObject { put("type", JsonPrimitive("chatgpt")) })
                .onSuccess { result ->
                    val login = result.jsonObject.let {
                        ChatgptLogin(it.getValue("loginId").jsonPrimitive.content, it.getValue("authUrl").jsonPrimitive.content)
                    }
                    pending = login
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(login.authUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                }
                .onFailure { error ->
                    Handler(Looper.getMainLooper()).post {
                        Toast.makeText(context, "Sign-in failed: ${error.message}", Toast.LENGTH_LONG).show()
                    }
                    coordinator.sync()
                }
        }
    }

    fun submitAuthCode(code: String) {
        coordinator.scope.launch {
            coordinator.repository.request(
                "account/login/start",
                buildJsonObject {
                    put("type", JsonPrimitive("apiKey"))
                    put("apiKey", JsonPrimitive(code.trim()))
                },
            )
            coordinator.sync()
        }
    }

    fun cancelAuth() {
        val login = pending ?: return
        pending = null
        coordinator.scope.launch {
            coordinator.repository.request("account/login/cancel", buildJsonObject { put("loginId", JsonPrimitive(login.loginId)) })
        }
    }

    fun logout() {
        pending = null
        coordinator.signOut()
    }

    fun refresh() = coordinator.sync()
}
