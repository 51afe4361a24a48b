/*
 * Turns a response body into a list of V2Credential: the text is parsed, passed through the
 * client's unwrapData, and the result decoded as a JSON array whose elements each become one
 * V2Credential.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.builtins.ListSerializer

/**
 * Decodes a response body into a list of [V2Credential]s.
 *
 *  Used by [OpenCodeV2ApiClient.removeProviderAuth].
 */
internal class ProviderAuthBodyDecoder(
    private val client: OpenCodeV2ApiClient,
) : (String) -> List<V2Credential> {
    override fun invoke(body: String): List<V2Credential> =
        with(client) {
            json.decodeFromJsonElement(
                ListSerializer(
                    V2Credential.serializer(),
                ),
                unwrapData(json.parseToJsonElement(body)),
            )
        }
}
