/*
 * Performs a GET with optional query parameters and decodes the response body into T.
 */
package com.dalvaro.andcode.core.api

import kotlin.Pair
import kotlinx.serialization.serializer

private suspend inline fun <reified T> OpenCodeApiClient.get(path: String, queryParameters: List<Pair<String, String>> = emptyList()): T {
    val request = requestBuilder(path, queryParameters).get().build()
    // Resolved from the reified T; throws at run time when T has no serializer.
    return execute(request, null, GetBodyDecoder(this, json.serializersModule.serializer<T>()))
}
