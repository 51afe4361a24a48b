/*
 * Sends the JSON object as a PATCH body to the config endpoint. The response is parsed only into
 * an untyped JSON element.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.json.JsonObject
import okhttp3.RequestBody.Companion.toRequestBody

internal suspend fun updateConfigRequest(
    client: OpenCodeApiClient,
    patch: JsonObject,
): Any =
    client.execute(
        client
            .requestBuilder("config")
            .patch(patch.toString().toRequestBody(OpenCodeApiClient.JSON_MEDIA_TYPE))
            .build(),
        decode =
            { body -> client.json.parseToJsonElement(body) },
    )
