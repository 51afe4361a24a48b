/*
 * Sends a JSON object as a POST body on Dispatchers.IO and decodes the reply through
 * PostDataBodyReader, which is handed to executeRead as the body callback.
 */
package com.dalvaro.andcode.core.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.serializer

/**
 * POSTs [body] as JSON to [path] and decodes the `data` field of the
 *  `{ data: ... }` envelope as [T].
 */
private suspend inline fun <reified T> OpenCodeV2ApiClient.postData(
    path: String,
    query: List<Pair<String, String>>,
    body: JsonObject,
): T =
    withContext(Dispatchers.IO) {
        val request = requestBuilder(path, query).post(jsonBody(body)).build()
        // Being inline with a reified T lets the serializer be looked up at each call site from
        // json's serializersModule, so contextual serializers registered there are used.
        val reader = PostDataBodyReader(this@postData, json.serializersModule.serializer<T>())
        executeRead(request) { raw -> reader(raw) }
    }
