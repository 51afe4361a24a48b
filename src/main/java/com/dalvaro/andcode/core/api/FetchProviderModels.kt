/*
 * Same GET flow as fetchProviderModelsTagged, but the body callback is ModelBodyDecoder, so the
 * reply is decoded as one V2Model object rather than a list.
 */
package com.dalvaro.andcode.core.api

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * GET [path] and decode a single [V2Model].
 */
internal suspend fun OpenCodeV2ApiClient.fetchProviderModels(path: String, query: List<Pair<String, String>>): V2Model =
    withContext(Dispatchers.IO) {
        val request = requestBuilder(path, query).build()
        val decoder = ModelBodyDecoder(this@fetchProviderModels)
        executeRead(request) { body -> decoder(body) }
    }
