/*
 * Decodes a JSON array body into a list of OpenCodeFileNode with the client's json; an empty array
 * gives an empty list.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.builtins.ListSerializer

@PublishedApi
internal class FilesDecoder(private val client: OpenCodeApiClient) : (String) -> List<OpenCodeFileNode> {

    override fun invoke(body: String): List<OpenCodeFileNode> =
        client.json.decodeFromString(ListSerializer(OpenCodeFileNode.serializer()), body)
}
