/*
 * POSTs the given JSON body to a provider-authorization path with its query pairs through the
 * client. It parses the reply into a V2OAuthAttempt with AuthorizeProviderResponseParser.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.json.JsonObject

internal class AuthorizeProviderAction(
    private val client: OpenCodeV2ApiClient,
    private val path: String,
    private val query: List<Pair<String, String>>,
    private val body: JsonObject,
) {
    suspend operator fun invoke(): V2OAuthAttempt =
        client.execute(
            client.requestBuilder(path, query).post(client.jsonBody(body)).build(),
        ) { raw -> AuthorizeProviderResponseParser(client).invoke(raw) }
}
