/*
 * Decodes a JSON object body into a map from string keys to McpAuthStatus values with the client's
 * json; an object with no keys gives an empty map.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer

@PublishedApi
internal class AddMcpServerDecoder(private val client: OpenCodeApiClient) : (String) -> Map<String, McpAuthStatus> {

    override fun invoke(responseBody: String): Map<String, McpAuthStatus> =
        client.json.decodeFromString(
            MapSerializer(String.serializer(), McpAuthStatus.serializer()),
            responseBody,
        )
}
