/*
 * Serializable prompt settings; missing keys decode to no presets and no selection.
 */
package app.runtime2

import kotlinx.serialization.Serializable

@Serializable
data class SystemPromptState(
    val customPresets: List<SystemPromptPreset> = emptyList(),
    val selectedPresetId: String? = null,
)
