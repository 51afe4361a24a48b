/*
 * GETs path with its query pairs and decodes the reply as reified T through GetDataResponseParser,
 * so callers choose the result type.
 */
package com.dalvaro.andcode.core.api

internal class GetDataAction(
    val client: OpenCodeV2ApiClient,
    val path: String,
    val query: List<Pair<String, String>>,
) {
    suspend inline operator fun <reified T> invoke(): T =
        client.execute(client.requestBuilder(path, query).get().build()) { raw ->
            GetDataResponseParser(client).invoke<T>(raw)
        }
}
