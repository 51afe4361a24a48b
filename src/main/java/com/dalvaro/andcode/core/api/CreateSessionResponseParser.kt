/*
 * Decodes a session-creation response into V2SessionInfo from the element unwrapData returns for
 * the parsed JSON.
 */
package com.dalvaro.andcode.core.api

internal class CreateSessionResponseParser(private val client: OpenCodeV2ApiClient) : (String) -> V2SessionInfo {
    override operator fun invoke(raw: String): V2SessionInfo =
        client.json.decodeFromJsonElement(V2SessionInfo.serializer(), client.json.parseToJsonElement(raw).unwrapData())
}
