/*
 * Prompt content block of type "text" by default; text, data and mimeType are all optional.
 */
package app.acp

import kotlinx.serialization.Serializable

@Serializable
data class AcpPromptBlock(
    val type: String = "text",
    val text: String? = null,
    val data: String? = null,
    val mimeType: String? = null,
)
