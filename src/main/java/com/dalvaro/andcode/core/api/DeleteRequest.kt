/*
 * Sends a DELETE request and decodes the reply body as T. The function is inline with a reified T,
 * so decodeFromString can find T's serializer at each call site.
 */
package com.dalvaro.andcode.core.api

/**
 * Issues a DELETE against [path] and decodes the response body as [T].
 */
@PublishedApi
internal suspend inline fun <reified T> OpenCodeApiClient.deleteRequest(
    path: String,
    queryParameters: List<Pair<String, String>?> = emptyList(),
): T {
    // The query pair list takes nullable entries.
    val request = requestBuilder(path, queryParameters).delete().build()
    return execute(request) { responseBody -> json.decodeFromString<T>(responseBody) }
}
