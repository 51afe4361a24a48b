/*
 * A serializable pair of a tool name and an optional command prefix.
 */
package app.runtime2

import kotlinx.serialization.Serializable

@Serializable
data class AlwaysRule(val toolName: String, val commandPrefix: String? = null)
