/*
 * Decodes a JSON array of strings into a List<String> with the client's json; an array that holds
 * non-string values makes decoding throw.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

@PublishedApi
internal class FindFilesDecoder(private val client: OpenCodeApiClient) : (String) -> List<String> {

    override fun invoke(body: String): List<String> =
        client.json.decodeFromString(ListSerializer(String.serializer()), body)
}
