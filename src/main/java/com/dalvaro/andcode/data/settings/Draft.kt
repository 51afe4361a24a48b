/*
 * A serializable draft message: text, with attachments, model and agent defaulting to empty or
 * null.
 */
package com.dalvaro.andcode.data.settings

import kotlinx.serialization.Serializable

@Serializable
data class Draft(
    val text: String,
    val attachments: List<String> = emptyList(),
    val model: String? = null,
    val agent: String? = null,
)
