/*
 * Returns a response's payload as a generic JsonElement, parsed with the client's Json and passed
 * through unwrapData, without typed decoding.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.json.JsonElement

internal class ConfigResponseParser(private val client: OpenCodeV2ApiClient) : (String) -> JsonElement {
    override operator fun invoke(raw: String): JsonElement =
        client.json.decodeFromJsonElement(JsonElement.serializer(), client.json.parseToJsonElement(raw).unwrapData())
}
