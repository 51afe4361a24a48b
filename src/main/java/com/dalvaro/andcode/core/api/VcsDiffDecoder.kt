/*
 * Parses a VCS diff body into a JSON element with the client's json settings, then decodes it as a
 * list of V2FileChange, returned untyped as Any?.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.builtins.ListSerializer
import support.Strings

/** Decodes a VCS diff response body into a list of [V2FileChange]. */
class VcsDiffDecoder(private val client: OpenCodeV2ApiClient) : (String) -> Any? {
    override operator fun invoke(body: String): Any? {
        val json = client.json
        val element = Strings.toJsonElement(client, body, json)
        return json.decodeFromJsonElement(ListSerializer(V2FileChange.serializer()), element)
    }
}
