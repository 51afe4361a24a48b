/*
 * Sends a JSON object as a POST body with the client's JSON media type and decodes the response
 * into T.
 */
package com.dalvaro.andcode.core.api

import kotlin.Pair
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.serializer
import okhttp3.RequestBody.Companion.toRequestBody

private suspend inline fun <reified T> OpenCodeApiClient.post(path: String, queryParameters: List<Pair<String, String>> = emptyList(), body: JsonObject): T {
    val request = requestBuilder(path, queryParameters)
        .post(body.toString().toRequestBody(OpenCodeApiClient.JSON_MEDIA_TYPE))
        .build()
    // Resolved from the reified T; throws if T lacks a serializer.
    return execute(request, null, PostBodyDecoder(this, json.serializersModule.serializer<T>()))
}
