/*
 * Decodes a health-check response body into OpenCodeHealth with the client's Json settings.
 */
package com.dalvaro.andcode.core.api

class HealthDecoder(private val client: OpenCodeApiClient) : (String) -> OpenCodeHealth  {
    override fun invoke(body: String): OpenCodeHealth = client.json.decodeFromString(OpenCodeHealth.serializer(), body)
}
