/*
 * Decodes one OpenCodeSession object from a response body with the client's json instance.
 */
package com.dalvaro.andcode.core.api

@PublishedApi
internal class ArchiveSessionDecoder(private val client: OpenCodeApiClient) : (String) -> OpenCodeSession {

    override fun invoke(responseBody: String): OpenCodeSession =
        client.json.decodeFromString(OpenCodeSession.serializer(), responseBody)
}
