/*
 * Decodes a JSON array body into a list of OpenCodeFileChange with the client's json; an empty
 * array gives an empty list.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.builtins.ListSerializer

@PublishedApi
internal class FileStatusDecoder(private val client: OpenCodeApiClient) : (String) -> List<OpenCodeFileChange> {

    override fun invoke(body: String): List<OpenCodeFileChange> =
        client.json.decodeFromString(ListSerializer(OpenCodeFileChange.serializer()), body)
}
