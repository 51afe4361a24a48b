/*
 * Generic response parser: it parses raw JSON, passes it through unwrapData and decodes the result
 * as whatever reified type T the caller names.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.json.decodeFromJsonElement

internal class GetDataResponseParser(val client: OpenCodeV2ApiClient) {
    inline operator fun <reified T> invoke(raw: String): T {
        val root = client.json.parseToJsonElement(raw)
        val data = root.unwrapData()
        return client.json.decodeFromJsonElement<T>(data)
    }
}
