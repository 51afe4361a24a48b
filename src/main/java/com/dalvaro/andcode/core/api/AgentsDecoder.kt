/*
 * Decodes a JSON array body into a list of OpenCodeAgent with the client's json; an empty array
 * gives an empty list.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.builtins.ListSerializer

@PublishedApi
internal class AgentsDecoder(private val client: OpenCodeApiClient) : (String) -> List<OpenCodeAgent> {

    override fun invoke(body: String): List<OpenCodeAgent> =
        client.json.decodeFromString(ListSerializer(OpenCodeAgent.serializer()), body)
}
