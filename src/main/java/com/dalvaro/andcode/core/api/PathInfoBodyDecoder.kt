/*
 * Turns a response body into a V2LocationInfo: the text is parsed to a JSON tree, passed through
 * the client's unwrapData, then decoded with the generated serializer.
 */
package com.dalvaro.andcode.core.api

/**
 * Decodes a response body into a [V2LocationInfo].
 *
 *  Used by [OpenCodeV2ApiClient.pathInfo].
 */
internal class PathInfoBodyDecoder(
    private val client: OpenCodeV2ApiClient,
) : (String) -> V2LocationInfo {
    override fun invoke(body: String): V2LocationInfo =
        with(client) {
            json.decodeFromJsonElement(
                V2LocationInfo.serializer(),
                unwrapData(json.parseToJsonElement(body)),
            )
        }
}
