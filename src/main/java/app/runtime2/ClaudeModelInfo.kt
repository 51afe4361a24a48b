/*
 * Serializable model entry; description and resolvedModel default to null when absent.
 */
package app.runtime2

import kotlinx.serialization.Serializable

@Serializable
data class ClaudeModelInfo(
    val value: String,
    val displayName: String,
    val description: String? = null,
    val resolvedModel: String? = null,
)
