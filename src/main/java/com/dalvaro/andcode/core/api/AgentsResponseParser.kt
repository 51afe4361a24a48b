/*
 * Decodes a raw agents response into a list of V2Agent, decoding the element that unwrapData
 * returns rather than the parsed root.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.builtins.ListSerializer

internal class AgentsResponseParser(private val client: OpenCodeV2ApiClient) : (String) -> List<V2Agent> {
    override operator fun invoke(raw: String): List<V2Agent> =
        client.json.decodeFromJsonElement(ListSerializer(V2Agent.serializer()), client.json.parseToJsonElement(raw).unwrapData())
}
