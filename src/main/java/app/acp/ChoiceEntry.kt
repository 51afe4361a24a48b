package app.acp

/** One selectable choice. */
data class ChoiceEntry(
    val constValue: String,
    val title: String,
    val description: String?,
)
