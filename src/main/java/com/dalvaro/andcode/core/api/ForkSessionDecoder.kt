/*
 * Decodes a session response body into an OpenCodeSession using the client's shared Json
 * configuration.
 */
package com.dalvaro.andcode.core.api

class ForkSessionDecoder(private val client: OpenCodeApiClient) : (String) -> OpenCodeSession  {
    override fun invoke(responseBody: String): OpenCodeSession = client.json.decodeFromString(OpenCodeSession.serializer(), responseBody)
}
