package app.dispatch2

import kotlinx.serialization.Serializable

/** The whole actions file: `{"actions": [...]}`. */
@Serializable(with = ActionsFileSerializer::class)
internal data class ActionsFile(
    val actions: List<ActionEntry>,
)
