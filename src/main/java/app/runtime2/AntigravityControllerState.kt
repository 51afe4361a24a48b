/*
 * What the Antigravity settings card shows: whether an install runs, its progress label, state and
 * fraction, and the state of a removal.
 */
package app.runtime2

data class AntigravityControllerState(
    val isInstalling: Boolean = false,
    val progressLabel: String? = null,
    val progressState: InstallProgressState = InstallProgressNone,
    val progress: InstallingProgress? = null,
    val removal: AgentRemoval = AgentRemoval(),
    /** The permission mode new Antigravity chats start in (the chat screen shows and sets it). */
    val mode: PermissionMode? = null,
) {
    /** The removal jobs' form of copy. */
    fun copyState(removal: AgentRemoval = this.removal): AntigravityControllerState = copy(removal = removal)
}
