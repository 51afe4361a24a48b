/*
 * Decodes a JSON array body into the list of pending QuestionRequest entries via the client's
 * Json.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.builtins.ListSerializer

class PendingQuestionsDecoder(private val client: OpenCodeApiClient) : (String) -> List<QuestionRequest>  {
    override fun invoke(body: String): List<QuestionRequest> = client.json.decodeFromString(ListSerializer(QuestionRequest.serializer()), body)
}
