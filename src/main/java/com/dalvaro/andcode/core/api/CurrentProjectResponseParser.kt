/*
 * Decodes a current-project response into V2LocationInfo, decoding the element unwrapData yields
 * from the parsed raw JSON.
 */
package com.dalvaro.andcode.core.api

internal class CurrentProjectResponseParser(private val client: OpenCodeV2ApiClient) : (String) -> V2LocationInfo {
    override operator fun invoke(raw: String): V2LocationInfo =
        client.json.decodeFromJsonElement(V2LocationInfo.serializer(), client.json.parseToJsonElement(raw).unwrapData())
}
