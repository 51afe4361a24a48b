/*
 * Decodes a find-files response into V2FsEntry entries, with the same element type and unwrapData
 * step that FilesResponseParser uses.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.builtins.ListSerializer

internal class FindFilesResponseParser(private val client: OpenCodeV2ApiClient) : (String) -> List<V2FsEntry> {
    override operator fun invoke(raw: String): List<V2FsEntry> =
        client.json.decodeFromJsonElement(ListSerializer(V2FsEntry.serializer()), client.json.parseToJsonElement(raw).unwrapData())
}
