/*
 * Turns a response body into one V2Model: after the client's unwrapData the element must be a
 * single JSON object, as an array makes decoding throw; fetchProviderModels builds one per
 * request.
 */
package com.dalvaro.andcode.core.api

/**
 * Decodes a response body into a single [V2Model] (not a list).
 *  Used by [OpenCodeV2ApiClient.providers].
 *
 *  Distinct from [ProviderModelsBodyDecoder] which decodes a list of models.
 */
internal class ModelBodyDecoder(
    private val client: OpenCodeV2ApiClient,
) : (String) -> V2Model {
    override fun invoke(body: String): V2Model =
        with(client) {
            json.decodeFromJsonElement(
                V2Model.serializer(),
                unwrapData(json.parseToJsonElement(body)),
            )
        }
}
