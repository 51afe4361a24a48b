/*
 * A saved OpenCode server connection: where the server listens and the Basic auth it expects.
 * Profiles are stored as a JSON list under the "connections" preference.
 */
package com.dalvaro.andcode.data.connection

import kotlinx.serialization.Serializable

@Serializable
data class ConnectionProfile(
    val id: String,
    val name: String = "",
    val baseUrl: String,
    val username: String = "opencode",
    val password: String? = null,
    val isBuiltIn: Boolean = false,
)
