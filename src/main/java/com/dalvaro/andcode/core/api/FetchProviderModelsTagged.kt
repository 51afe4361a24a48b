/*
 * Fetches a list of V2Model by GET: the request is built from path and query, and
 * ProviderModelsBodyDecoder is handed to executeRead as the body callback, all on Dispatchers.IO.
 */
package com.dalvaro.andcode.core.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * GET a provider-models endpoint and decode the list of [V2Model]s.
 */
internal suspend fun OpenCodeV2ApiClient.fetchProviderModelsTagged(
    path: String,
    query: List<Pair<String, String>>,
): List<V2Model> =
    withContext(Dispatchers.IO) {
        val request = requestBuilder(path, query).build()
        val decoder = ProviderModelsBodyDecoder(this@fetchProviderModelsTagged)
        executeRead(request) { body -> decoder(body) }
    }
