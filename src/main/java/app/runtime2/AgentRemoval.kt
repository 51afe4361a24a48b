/*
 * Agent removal state: whether removal is running and any error message.
 */
package app.runtime2

data class AgentRemoval(
    val removing: Boolean = false,
    val error: String? = null
)
