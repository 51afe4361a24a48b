/*
 * Holds a notification's method name and its optional JSON object params.
 */
package app.acp

import kotlinx.serialization.json.JsonObject

public data class Notification2(
    @JvmField
    val params: JsonObject?,
    @JvmField
    val method: String
) : ServerMessage {
    /**
     * Null params contribute 0 to the hash.
     */
    override fun hashCode(): Int = method.hashCode() * 31 + (params?.hashCode() ?: 0)

    override fun toString(): String = "Notification(method=$method, params=$params)"
}
