/*
 * Serializable record pairing a server name with an optional status kept as raw JSON.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
internal data class V2McpServer(val name: String, val status: JsonElement? = null)
