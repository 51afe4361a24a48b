/*
 * Decodes an integrations response into a list of V2Integration, decoding the element unwrapData
 * returns from the parsed raw JSON.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.builtins.ListSerializer

internal class IntegrationsResponseParser(private val client: OpenCodeV2ApiClient) : (String) -> List<V2Integration> {
    override operator fun invoke(raw: String): List<V2Integration> =
        client.json.decodeFromJsonElement(ListSerializer(V2Integration.serializer()), client.json.parseToJsonElement(raw).unwrapData())
}
