package com.dalvaro.andcode.core.api

import kotlinx.serialization.Serializable

/** Form field option. */
@Serializable
data class V2FormOption(
    val value: String,
    val label: String? = null,
    val description: String? = null,
)
