package app.actions

/** Kelompok ide: nama, catatan opsional, dan daftar ide. */
data class IdeaGroup(
    val name: String,
    val note: String?,
    val ideas: List<Idea>,
)
