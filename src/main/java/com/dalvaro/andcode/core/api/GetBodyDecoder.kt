/*
 * Generic decoder that turns a response body into T with a supplied deserializer and the client's
 * Json.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.DeserializationStrategy

class GetBodyDecoder<T>(private val client: OpenCodeApiClient, private val deserializer: DeserializationStrategy<T>) : (String) -> T  {
    override fun invoke(body: String): T = client.json.decodeFromString(deserializer, body)
}
