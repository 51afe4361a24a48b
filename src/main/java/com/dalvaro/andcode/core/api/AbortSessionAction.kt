/*
 * Asks the server to interrupt one session by POSTing an empty JSON object to its interrupt path,
 * with the session id path-encoded. It returns whether the reply reports the session as
 * interrupted.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonObject

internal class AbortSessionAction(private val client: OpenCodeV2ApiClient, private val sessionId: String) {
    suspend operator fun invoke(): Boolean {
        val request = client.requestBuilder(
            "api/session/${client.encodePath(sessionId)}/interrupt",
        ).post(client.jsonBody(JsonObject(emptyMap()))).build()
        return client.execute(request) { raw -> isInterrupted(client, raw) }
    }

    companion object {
        // A response without a boolean "interrupted" field counts as interrupted.
        fun isInterrupted(client: OpenCodeV2ApiClient, raw: String): Boolean =
            (client.json.parseToJsonElement(raw).jsonObject["interrupted"] as? JsonPrimitive)?.booleanOrNull ?: true
    }
}
