/*
 * Generic body reader for POST replies: the serializer given by the caller sets the result type,
 * so one class serves every type postData is called with.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.KSerializer

/**
 * Extracts the `data` field from the response and decodes it
 *  with [serializer].
 */
internal class PostDataBodyReader<T>(
    private val client: OpenCodeV2ApiClient,
    private val serializer: KSerializer<T>,
) : (String) -> T {
    override fun invoke(raw: String): T =
        with(client) {
            json.decodeFromJsonElement(serializer, unwrapData(json.parseToJsonElement(raw)))
        }
}
