/*
 * Serializable prompt preset. Data without builtIn decodes as not built in.
 */
package app.runtime2

import kotlinx.serialization.Serializable

@Serializable
data class SystemPromptPreset(
    val id: String,
    val name: String,
    val prompt: String,
    val builtIn: Boolean = false,
) {
    companion object
}
