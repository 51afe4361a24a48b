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
) {
    /** The removal jobs' form of copy. */
    fun copyState(removal: AgentRemoval = this.removal): AntigravityControllerState = copy(removal = removal)
}
