/*
 * Checks server health by GETting api/info and building an OpenCodeHealth from the version text in
 * the reply.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.json.jsonObject

internal class HealthAction(private val client: OpenCodeV2ApiClient) {
    suspend operator fun invoke(): OpenCodeHealth {
        val request = client.requestBuilder("api/info").get().build()
        return client.execute(request) { raw -> parseHealth(client, raw) }
    }

    companion object {
        fun parseHealth(client: OpenCodeV2ApiClient, raw: String): OpenCodeHealth {
            // A reply without a version throws from error() instead of being reported as
            // unhealthy, so any OpenCodeHealth this returns has ok set to true.
            val version = client.json.parseToJsonElement(raw).jsonObject.textOf("version")
                ?: error("OpenCode V2 info response had no version")
            return OpenCodeHealth(ok = true, version = version)
        }
    }
}
