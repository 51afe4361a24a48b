/*
 * Decodes a JSON array body into file-change entries with the client's Json settings, the same
 * element type the diff decoder produces.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.builtins.ListSerializer

internal class VcsStatusListDecoder(val client: OpenCodeApiClient) : Function1<String, List<OpenCodeFileChange>> {
    override fun invoke(body: String): List<OpenCodeFileChange> = with(client.json) {
        decodeFromString(
            deserializer = ListSerializer(OpenCodeFileChange.serializer()),
            string = body,
        )
    }
}
