/*
 * Decodes a single JSON object body into an OpenCodeVcsInfo using the client's shared Json
 * settings.
 */
package com.dalvaro.andcode.core.api

internal class VcsInfoDecoder(val client: OpenCodeApiClient) : Function1<String, OpenCodeVcsInfo> {
    override fun invoke(body: String): OpenCodeVcsInfo = with(client.json) {
        decodeFromString(deserializer = OpenCodeVcsInfo.serializer(), string = body)
    }
}
