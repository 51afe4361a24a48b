/*
 * The connection form as the user fills it in; valid once it names the server by an http or https
 * address, and then saved or health-checked as a ConnectionProfile.
 */
package app.workspace

import com.dalvaro.andcode.data.connection.ConnectionProfile
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import java.util.UUID

data class ConnectionForm(
    val id: String = UUID.randomUUID().toString(),
    val name: String = "",
    val baseUrl: String = "",
    val username: String = "opencode",
    val password: String = "",
) {
    fun isValid(): Boolean = baseUrl.trim().toHttpUrlOrNull() != null

    /** Blank name falls back to the address, blank user to the default, blank password to none. */
    fun toProfile(): ConnectionProfile {
        val url = baseUrl.trim().trimEnd('/')
        return ConnectionProfile(
            id = id,
            name = name.trim().ifBlank { url },
            baseUrl = url,
            username = username.trim().ifBlank { "opencode" },
            password = password.ifEmpty { null },
        )
    }
}
