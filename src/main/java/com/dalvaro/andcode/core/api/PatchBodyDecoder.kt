/*
 * Generic decoder for PATCH responses that turns the body into T with the given deserializer and
 * the client's Json.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.DeserializationStrategy

class PatchBodyDecoder<T>(private val client: OpenCodeApiClient, private val deserializer: DeserializationStrategy<T>) : (String) -> T  {
    override fun invoke(responseBody: String): T = client.json.decodeFromString(deserializer, responseBody)
}
