/*
 * Decodes one OpenCodeProject object from a response body with the client's json instance.
 */
package com.dalvaro.andcode.core.api

@PublishedApi
internal class CurrentProjectDecoder(private val client: OpenCodeApiClient) : (String) -> OpenCodeProject {

    override fun invoke(body: String): OpenCodeProject =
        client.json.decodeFromString(OpenCodeProject.serializer(), body)
}
