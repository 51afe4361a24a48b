/*
 * Decodes an MCP servers response into a list of V2McpServer, decoding whatever unwrapData returns
 * from the parsed raw JSON.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.builtins.ListSerializer

internal class McpServersResponseParser(private val client: OpenCodeV2ApiClient) : (String) -> List<V2McpServer> {
    override operator fun invoke(raw: String): List<V2McpServer> =
        client.json.decodeFromJsonElement(ListSerializer(V2McpServer.serializer()), client.json.parseToJsonElement(raw).unwrapData())
}
