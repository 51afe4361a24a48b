/*
 * Serializable model record; only id and providerID are required.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
internal data class V2Model(
    val id: String,
    val providerID: String,
    val name: String? = null,
    val status: String? = null,
    val enabled: Boolean? = null,
    val limit: OpenCodeModelLimit? = null,
    val variants: List<V2Variant> = emptyList(),
    val capabilities: JsonElement? = null,
)
