/*
 * Decodes the response to starting MCP authentication into McpAuthStart via the client's Json.
 */
package com.dalvaro.andcode.core.api

class McpAuthDecoder(private val client: OpenCodeApiClient) : (String) -> McpAuthStart  {
    override fun invoke(responseBody: String): McpAuthStart = client.json.decodeFromString(McpAuthStart.serializer(), responseBody)
}
