/*
 * Decodes a path-info response body into OpenCodePathInfo using the client's Json.
 */
package com.dalvaro.andcode.core.api

class PathInfoDecoder(private val client: OpenCodeApiClient) : (String) -> OpenCodePathInfo  {
    override fun invoke(body: String): OpenCodePathInfo = client.json.decodeFromString(OpenCodePathInfo.serializer(), body)
}
