/*
 * Runs a built request through the client's execute path, for calls whose response body holds
 * nothing the caller needs.
 */
package com.dalvaro.andcode.core.api

import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Builds the request and executes it with [httpClient], discarding the response body.
 */
internal fun OpenCodeV2ApiClient.sendVoidBody(builder: Request.Builder, httpClient: OkHttpClient) {
    this.execute(builder.build(), httpClient, ::ignoreBody)
}

private fun ignoreBody(body: String) = Unit
