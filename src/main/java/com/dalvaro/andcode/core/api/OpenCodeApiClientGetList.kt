/*
 * Performs a GET and decodes a JSON array body into List<T>, resolving the list serializer from
 * the reified element type.
 */
package com.dalvaro.andcode.core.api

import kotlin.Pair
import kotlinx.serialization.serializer

private suspend inline fun <reified T> OpenCodeApiClient.getList(path: String, queryParameters: List<Pair<String, String>> = emptyList()): List<T> {
    val request = requestBuilder(path, queryParameters).get().build()
    return execute(request, null, GetListBodyDecoder(this, json.serializersModule.serializer<List<T>>()))
}
