/*
 * Decodes a JSON array response body into a list of OpenCodeMessage items with the client's Json.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.builtins.ListSerializer

class MessagesDecoder(private val client: OpenCodeApiClient) : (String) -> List<OpenCodeMessage>  {
    override fun invoke(body: String): List<OpenCodeMessage> = client.json.decodeFromString(ListSerializer(OpenCodeMessage.serializer()), body)
}
