/*
 * Fetches a keyed map by GET on Dispatchers.IO: the request is built from path and query, and
 * MapBodyDecoder is passed to executeRead as the body callback.
 */
package com.dalvaro.andcode.core.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.JsonElement

/**
 * GET helper for reconcile-map endpoints.  Decodes the top-level
 *  JSON object as a map of raw elements; interpreting each value
 *  is left to the caller.
 */
internal suspend fun OpenCodeV2ApiClient.fetchReconcileMap(
    path: String,
    query: List<Pair<String, String>>,
): Map<String, JsonElement> =
    withContext(Dispatchers.IO) {
        val request = requestBuilder(path, query).build()
        // The decoder keeps only a reference to this client, whose json and unwrapData it uses, so
        // a fresh one per call costs little.
        val decoder = MapBodyDecoder(this@fetchReconcileMap)
        executeRead(request) { body -> decoder(body) }
    }
