/*
 * Decodes a raw commands response into a list of V2Command, decoding the element unwrapData
 * returns from the parsed JSON.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.builtins.ListSerializer

internal class CommandsResponseParser(private val client: OpenCodeV2ApiClient) : (String) -> List<V2Command> {
    override operator fun invoke(raw: String): List<V2Command> =
        client.json.decodeFromJsonElement(ListSerializer(V2Command.serializer()), client.json.parseToJsonElement(raw).unwrapData())
}
