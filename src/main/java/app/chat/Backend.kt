/*
 * Holds a backend's or skill's name and optional description as a BackendInfo.
 */
package app.chat

/**
 * A backend, or a skill when [isSkill] is set.
 */
internal data class Backend(
    override val name: String,
    override val description: String?,
    val isSkill: Boolean,
) : BackendInfo {
    /**
     * Always null here, so no Backend reports a rank.
     */
    override val rank: Int? get() = null
}
