/*
 * Turns a response body into a map from string keys to raw JSON values, using the same
 * parse-then-unwrapData path as the other body decoders of the client.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.JsonElement

/**
 * Decodes a response body that is a `Map<String, JsonElement>`.
 *  Returns the raw JSON map -- the caller is responsible for
 *  further interpreting each entry's shape.
 *
 *  Used by [OpenCodeV2ApiClient.reconcile].
 */
internal class MapBodyDecoder(
    private val client: OpenCodeV2ApiClient,
) : (String) -> Map<String, JsonElement> {
    override fun invoke(body: String): Map<String, JsonElement> =
        with(client) {
            // Values stay as JsonElement, so entries of differing shapes all decode without error;
            // only the unwrapped element itself must be a JSON object, and an array or primitive
            // there makes decoding throw.
            json.decodeFromJsonElement(
                MapSerializer(String.serializer(), JsonElement.serializer()),
                unwrapData(json.parseToJsonElement(body)),
            )
        }
}
