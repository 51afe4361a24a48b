/*
 * Turns a response body into a list of V2Model: the parsed tree goes through the client's
 * unwrapData and must then be a JSON array; fetchProviderModelsTagged builds one of these per
 * request.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.builtins.ListSerializer

/**
 * Decodes a response body into a list of [V2Model]s.
 *
 *  Used by [OpenCodeV2ApiClient.providers].
 */
internal class ProviderModelsBodyDecoder(
    private val client: OpenCodeV2ApiClient,
) : (String) -> List<V2Model> {
    override fun invoke(body: String): List<V2Model> =
        with(client) {
            json.decodeFromJsonElement(
                ListSerializer(
                    V2Model.serializer(),
                ),
                unwrapData(json.parseToJsonElement(body)),
            )
        }
}
