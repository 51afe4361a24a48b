/*
 * Serializable integration record; a missing name decodes to null and missing lists decode as
 * empty.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Connections stay raw JsonElement values, so any JSON shape is accepted.
 */
@Serializable
internal data class V2Integration(
    val id: String,
    val name: String? = null,
    val methods: List<V2IntegrationMethod> = emptyList(),
    val connections: List<JsonElement> = emptyList(),
)
