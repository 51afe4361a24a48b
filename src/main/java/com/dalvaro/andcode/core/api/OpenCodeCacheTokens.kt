/*
 * Serializable read and write token counts. Missing fields decode as zero.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.Serializable

@Serializable
data class OpenCodeCacheTokens(
    val read: Long = 0,
    val write: Long = 0,
)
