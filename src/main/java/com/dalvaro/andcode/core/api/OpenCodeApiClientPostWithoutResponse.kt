/*
 * Sends a POST with a JSON object body to endpoints whose reply is not needed, discarding whatever
 * body comes back.
 */
package com.dalvaro.andcode.core.api

import kotlin.Pair
import kotlinx.serialization.json.JsonObject
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend fun OpenCodeApiClient.postWithoutResponse(
    path: String,
    queryParameters: List<Pair<String, String>>,
    body: JsonObject,
) {
    val request = requestBuilder(path, queryParameters)
        .post(body.toString().toRequestBody(OpenCodeApiClient.JSON_MEDIA_TYPE))
        .build()
    // The handler maps any body to Unit, so nothing is decoded.
    execute(request) { ignoreResponse(it) }
}

@Suppress("UNUSED_PARAMETER")
private fun ignoreResponse(body: String?) = Unit
