/*
 * Decodes a JSON array of OpenCodeSession objects with the client's json; an empty array gives an
 * empty list.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.builtins.ListSerializer

@PublishedApi
internal class ArchivedSessionsDecoder(private val client: OpenCodeApiClient) : (String) -> List<OpenCodeSession> {

    override fun invoke(body: String): List<OpenCodeSession> =
        client.json.decodeFromString(ListSerializer(OpenCodeSession.serializer()), body)
}
