/*
 * Turns a response body into a list of V2Project: the text is parsed, passed through the client's
 * unwrapData, and the result decoded as a JSON array whose elements each become one V2Project.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.builtins.ListSerializer

/**
 * Decodes a response body into a list of [V2Project]s.
 *
 *  Used by [OpenCodeV2ApiClient.projects].
 */
internal class ProjectsBodyDecoder(
    private val client: OpenCodeV2ApiClient,
) : (String) -> List<V2Project> {
    override fun invoke(body: String): List<V2Project> =
        with(client) {
            json.decodeFromJsonElement(
                ListSerializer(
                    V2Project.serializer(),
                ),
                unwrapData(json.parseToJsonElement(body)),
            )
        }
}
