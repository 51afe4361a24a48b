/*
 * Decodes a raw response into a V2OAuthAttempt, parsing it with the client's Json and decoding
 * what unwrapData returns.
 */
package com.dalvaro.andcode.core.api

internal class AuthorizeProviderResponseParser(private val client: OpenCodeV2ApiClient) : (String) -> V2OAuthAttempt {
    override operator fun invoke(raw: String): V2OAuthAttempt =
        client.json.decodeFromJsonElement(V2OAuthAttempt.serializer(), client.json.parseToJsonElement(raw).unwrapData())
}
