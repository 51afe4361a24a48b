/*
 * Turns a response body into a list of V2Form: the parsed JSON tree goes through the client's
 * unwrapData, and the result must be a JSON array whose elements each decode as one V2Form.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.builtins.ListSerializer

/**
 * Decodes a response body into a list of pending [V2Form]s.
 *  Used by [OpenCodeV2ApiClient.pendingForms].
 */
internal class PendingFormsBodyDecoder(
    private val client: OpenCodeV2ApiClient,
) : (String) -> List<V2Form> {
    override fun invoke(body: String): List<V2Form> =
        with(client) {
            json.decodeFromJsonElement(
                ListSerializer(
                    V2Form.serializer(),
                ),
                unwrapData(json.parseToJsonElement(body)),
            )
        }
}
