/*
 * Serializable agent record; only name is required, others default to null or false.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.Serializable

@Serializable
data class OpenCodeAgent(
    val name: String,
    val description: String? = null,
    val mode: String? = null,
    val native: Boolean = false,
    val hidden: Boolean? = null,
)
