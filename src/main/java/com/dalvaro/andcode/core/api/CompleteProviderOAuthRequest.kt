/*
 * Posts an OAuth callback to the server and returns the Boolean it sends back. The JSON body
 * always holds the method index and holds the code only when the code is non-null and non-blank.
 * The call goes through providerAuthHttpClient, not the client's default one, and the reply body
 * is decoded as a bare JSON Boolean.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Completes an OAuth callback for the provider identified by [providerId]
 * (`POST /provider/{providerId}/oauth/callback`).
 */
@PublishedApi
internal suspend fun OpenCodeApiClient.completeProviderOAuthRequest(
    providerId: String,
    methodIndex: Int,
    code: String?,
): Boolean {
    // For example, methodIndex 0 with a null or blank code gives {"method":0}.
    val body = buildJsonObject {
        put("method", methodIndex)
        // A blank code is left out of the payload.
        code?.takeIf { it.isNotBlank() }?.let { put("code", it) }
    }
    // providerId is passed through encodePath before it goes into the path, because it is a path
    // segment.
    val request = requestBuilder("provider/${encodePath(providerId)}/oauth/callback")
        .post(body.toString().toRequestBody(OpenCodeApiClient.JSON_MEDIA_TYPE))
        .build()
    return execute(request, providerAuthHttpClient) { decodeBoolean(this, it) }
}

private fun decodeBoolean(client: OpenCodeApiClient, body: String): Boolean =
    client.json.decodeFromString(Boolean.serializer(), body)
