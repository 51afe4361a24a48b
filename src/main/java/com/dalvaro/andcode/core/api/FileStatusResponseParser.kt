/*
 * Decodes a file-status response into a list of V2FileChange, passing the parsed JSON through
 * unwrapData before the list is decoded.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.builtins.ListSerializer

internal class FileStatusResponseParser(private val client: OpenCodeV2ApiClient) : (String) -> List<V2FileChange> {
    override operator fun invoke(raw: String): List<V2FileChange> =
        client.json.decodeFromJsonElement(ListSerializer(V2FileChange.serializer()), client.json.parseToJsonElement(raw).unwrapData())
}
