/*
 * Fetches the config endpoint and parses the body into an untyped JsonElement, so no schema is
 * checked. The caller has to read the fields itself, and a body that is not valid JSON makes
 * parsing throw.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.json.JsonElement

/** Reads the server's `GET /config` payload as raw JSON. */
@PublishedApi
internal suspend fun OpenCodeApiClient.configRequest(): JsonElement {
    val request = requestBuilder("config").get().build()
    return execute(request) { parseConfigJson(this, it) }
}

private fun parseConfigJson(client: OpenCodeApiClient, body: String): JsonElement =
    client.json.parseToJsonElement(body)
