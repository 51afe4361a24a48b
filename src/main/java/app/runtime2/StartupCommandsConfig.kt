/*
 * Serializable list of startup command entries, which defaults to empty when the field is absent.
 */
package app.runtime2

import kotlinx.serialization.Serializable

@Serializable
data class StartupCommandsConfig(
    val commands: List<StartupCommandEntry> = emptyList(),
)
