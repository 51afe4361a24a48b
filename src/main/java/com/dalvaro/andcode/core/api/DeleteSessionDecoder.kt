/*
 * Decodes a response body as a bare JSON Boolean with the client's json; any other JSON value
 * makes decoding throw.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.builtins.serializer

@PublishedApi
internal class DeleteSessionDecoder(private val client: OpenCodeApiClient) : (String) -> Boolean {

    override fun invoke(responseBody: String): Boolean =
        client.json.decodeFromString(Boolean.serializer(), responseBody)
}
