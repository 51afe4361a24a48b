/*
 * Decodes a response body holding a JSON array of skills into a list, using the client's shared
 * Json settings. Malformed input throws.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.builtins.ListSerializer

internal class SkillListDecoder(val client: OpenCodeApiClient) : Function1<String, List<OpenCodeSkill>> {
    override fun invoke(body: String): List<OpenCodeSkill> = with(client.json) {
        decodeFromString(
            deserializer = ListSerializer(OpenCodeSkill.serializer()),
            string = body,
        )
    }
}
