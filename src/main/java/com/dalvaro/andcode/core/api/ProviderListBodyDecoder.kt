/*
 * Turns a response body into a list of V2Provider: the text is parsed, passed through the client's
 * unwrapData, and the result decoded as a JSON array; any other JSON shape makes decoding throw.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.builtins.ListSerializer

/**
 * Decodes a response body into a list of [V2Provider]s.
 *
 *  Used by [OpenCodeV2ApiClient.providers].
 */
internal class ProviderListBodyDecoder(
    private val client: OpenCodeV2ApiClient,
) : (String) -> List<V2Provider> {
    override fun invoke(body: String): List<V2Provider> =
        with(client) {
            json.decodeFromJsonElement(
                ListSerializer(
                    V2Provider.serializer(),
                ),
                unwrapData(json.parseToJsonElement(body)),
            )
        }
}
