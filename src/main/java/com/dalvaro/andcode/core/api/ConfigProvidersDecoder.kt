/*
 * Decodes a JSON array body into a list of ConfiguredProvider with the client's json; an empty
 * array gives an empty list.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.builtins.ListSerializer

@PublishedApi
internal class ConfigProvidersDecoder(private val client: OpenCodeApiClient) : (String) -> List<ConfiguredProvider> {

    override fun invoke(body: String): List<ConfiguredProvider> =
        client.json.decodeFromString(ListSerializer(ConfiguredProvider.serializer()), body)
}
