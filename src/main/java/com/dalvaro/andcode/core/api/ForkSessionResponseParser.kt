/*
 * Decodes a fork-session response into V2SessionInfo, the same type CreateSessionResponseParser
 * produces, after unwrapData.
 */
package com.dalvaro.andcode.core.api

internal class ForkSessionResponseParser(private val client: OpenCodeV2ApiClient) : (String) -> V2SessionInfo {
    override operator fun invoke(raw: String): V2SessionInfo =
        client.json.decodeFromJsonElement(V2SessionInfo.serializer(), client.json.parseToJsonElement(raw).unwrapData())
}
