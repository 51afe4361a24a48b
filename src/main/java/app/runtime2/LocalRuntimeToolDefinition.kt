/*
 * Value holding a tool's id, label and command text.
 */
package app.runtime2

data class LocalRuntimeToolDefinition(
    val id: String,
    val label: String,
    val command: String,
)
