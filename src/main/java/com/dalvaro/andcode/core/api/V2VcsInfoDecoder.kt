/*
 * Parses a VCS info body into a JSON element with the client's json settings, then decodes it as a
 * single V2VcsInfo object.
 */
package com.dalvaro.andcode.core.api

import support.Strings

/** Decodes a VCS info response body into a [V2VcsInfo]. */
class V2VcsInfoDecoder(private val client: OpenCodeV2ApiClient) : (String) -> Any? {
    override operator fun invoke(body: String): Any? {
        val json = client.json
        val element = Strings.toJsonElement(client, body, json)
        return json.decodeFromJsonElement(V2VcsInfo.serializer(), element)
    }
}
