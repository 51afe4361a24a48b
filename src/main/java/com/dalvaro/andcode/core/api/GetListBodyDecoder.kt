/*
 * Decodes a JSON array response body into List<T> using a list deserializer and the client's Json.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.DeserializationStrategy

class GetListBodyDecoder<T>(private val client: OpenCodeApiClient, private val deserializer: DeserializationStrategy<List<T>>) : (String) -> List<T>  {
    override fun invoke(body: String): List<T> = client.json.decodeFromString(deserializer, body)
}
