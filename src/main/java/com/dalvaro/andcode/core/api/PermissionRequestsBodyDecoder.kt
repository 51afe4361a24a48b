/*
 * Turns a response body into a list of V2PermissionRequest: the text is parsed, passed through the
 * client's unwrapData, and the result decoded as a JSON array, each element becoming one
 * V2PermissionRequest.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.builtins.ListSerializer

/**
 * Decodes a response body into a list of [V2PermissionRequest]s.
 *
 *  Used by [OpenCodeV2ApiClient.reconcile].
 */
internal class PermissionRequestsBodyDecoder(
    private val client: OpenCodeV2ApiClient,
) : (String) -> List<V2PermissionRequest> {
    override fun invoke(body: String): List<V2PermissionRequest> =
        with(client) {
            json.decodeFromJsonElement(
                ListSerializer(
                    V2PermissionRequest.serializer(),
                ),
                unwrapData(json.parseToJsonElement(body)),
            )
        }
}
