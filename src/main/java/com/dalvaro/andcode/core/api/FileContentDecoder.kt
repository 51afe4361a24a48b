/*
 * Decodes one OpenCodeFileContent object from a response body with the client's json instance.
 */
package com.dalvaro.andcode.core.api

@PublishedApi
internal class FileContentDecoder(private val client: OpenCodeApiClient) : (String) -> OpenCodeFileContent {

    override fun invoke(body: String): OpenCodeFileContent =
        client.json.decodeFromString(OpenCodeFileContent.serializer(), body)
}
