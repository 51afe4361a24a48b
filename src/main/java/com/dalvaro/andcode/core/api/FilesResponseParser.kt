/*
 * Decodes a files response into a list of V2FsEntry, running the parsed JSON through unwrapData
 * before the list is decoded.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.builtins.ListSerializer

internal class FilesResponseParser(private val client: OpenCodeV2ApiClient) : (String) -> List<V2FsEntry> {
    override operator fun invoke(raw: String): List<V2FsEntry> =
        client.json.decodeFromJsonElement(ListSerializer(V2FsEntry.serializer()), client.json.parseToJsonElement(raw).unwrapData())
}
