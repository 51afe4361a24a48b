/*
 * Decodes a JSON array body into file-change entries using the client's Json settings. An empty
 * array yields an empty list.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.builtins.ListSerializer

internal class VcsDiffListDecoder(val client: OpenCodeApiClient) : Function1<String, List<OpenCodeFileChange>> {
    override fun invoke(body: String): List<OpenCodeFileChange> = with(client.json) {
        decodeFromString(
            deserializer = ListSerializer(OpenCodeFileChange.serializer()),
            string = body,
        )
    }
}
