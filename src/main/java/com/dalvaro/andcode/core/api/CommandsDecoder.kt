/*
 * Decodes a JSON array body into a list of OpenCodeCommand with the client's json; an empty array
 * gives an empty list.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.builtins.ListSerializer

@PublishedApi
internal class CommandsDecoder(private val client: OpenCodeApiClient) : (String) -> List<OpenCodeCommand> {

    override fun invoke(body: String): List<OpenCodeCommand> =
        client.json.decodeFromString(ListSerializer(OpenCodeCommand.serializer()), body)
}
