/*
 * Decodes a response body that must be a bare JSON boolean, returned typed as Any.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.builtins.serializer

internal class SummarizeSessionDecoder(val client: OpenCodeApiClient) : Function1<String, Any> {
    override fun invoke(responseBody: String): Any = with(client.json) {
        decodeFromString(deserializer = Boolean.serializer(), string = responseBody)
    }
}
