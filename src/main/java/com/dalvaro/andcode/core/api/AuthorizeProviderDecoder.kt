/*
 * Decodes one ProviderAuthAuthorization object from a response body with the client's json
 * instance.
 */
package com.dalvaro.andcode.core.api

@PublishedApi
internal class AuthorizeProviderDecoder(private val client: OpenCodeApiClient) : (String) -> ProviderAuthAuthorization {

    override fun invoke(responseBody: String): ProviderAuthAuthorization =
        client.json.decodeFromString(ProviderAuthAuthorization.serializer(), responseBody)
}
