package app.dispatch2

import kotlinx.serialization.Serializable

/**
 * One entry of the actions file. Every field is optional; a missing [label] or [command] decodes
 * as an empty string and a missing flag as false.
 */
@Serializable
internal data class ActionEntry(
    val label: String = "",
    val command: String = "",
    val confirm: Boolean = false,
    val interactive: Boolean = false,
)
