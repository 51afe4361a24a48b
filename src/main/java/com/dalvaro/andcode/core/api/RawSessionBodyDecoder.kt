/*
 * Turns a response body into one V2SessionInfo by parsing the text, passing the tree through the
 * client's unwrapData and decoding the result with the generated serializer; an array there makes
 * decoding throw.
 */
package com.dalvaro.andcode.core.api

/**
 * Decodes a raw response body into a single [V2SessionInfo].
 *
 *  Used by [OpenCodeV2ApiClient.rawSession].
 */
internal class RawSessionBodyDecoder(
    private val client: OpenCodeV2ApiClient,
) : (String) -> V2SessionInfo {
    override fun invoke(body: String): V2SessionInfo =
        with(client) {
            json.decodeFromJsonElement(
                V2SessionInfo.serializer(),
                unwrapData(json.parseToJsonElement(body)),
            )
        }
}
