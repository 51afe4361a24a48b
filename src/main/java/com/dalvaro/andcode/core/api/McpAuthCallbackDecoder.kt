/*
 * Decodes an MCP authentication callback response into McpAuthStatus using the client's shared
 * Json.
 */
package com.dalvaro.andcode.core.api

class McpAuthCallbackDecoder(private val client: OpenCodeApiClient) : (String) -> McpAuthStatus  {
    override fun invoke(responseBody: String): McpAuthStatus = client.json.decodeFromString(McpAuthStatus.serializer(), responseBody)
}
