/*
 * Serializable OAuth attempt needing an id and url; missing instructions become empty and mode
 * becomes auto.
 */
package com.dalvaro.andcode.core.api

import kotlinx.serialization.Serializable

@Serializable
internal data class V2OAuthAttempt(
    val attemptID: String,
    val url: String,
    val instructions: String = "",
    val mode: String = "auto",
)
