/*
 * Lists MCP servers with a GET on "mcp", turning each entry of the returned object into an
 * McpServer named by its key.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject

internal suspend fun OpenCodeApiClient.fetchMcpServers(): List<McpServer> {
    val request = requestBuilder("mcp").get().build()
    return execute(request) { body ->
        // The response maps server names to server objects; "tools" is either a list of names or an object keyed by name.
        json.parseToJsonElement(body).jsonObject.map { (name, server) ->
            val serverObj = server.jsonObject
            // For example, ["read"] and {"read":{}} both yield ["read"]; non-primitive array
            // entries and a missing key yield none.
            val tools = when (val t = serverObj["tools"]) {
                is JsonArray -> t.mapNotNull { (it as? JsonPrimitive)?.content }
                is JsonObject -> t.keys.toList()
                else -> emptyList()
            }
            // Tools is removed before decoding, and the map key overwrites any existing "name"
            // field.
            val withName = (serverObj.filterKeys { it != "tools" } + ("name" to JsonPrimitive(name)))
            json.decodeFromJsonElement(McpServer.serializer(), JsonObject(withName)).copy(tools = tools)
        }
    }
}
