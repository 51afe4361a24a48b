/*
 * An immutable UI snapshot whose defaults describe an agent that is not installed and not signed
 * in.
 */
package app.runtime2

data class CodexUiState(
    val installed: Boolean = false,
    val version: String? = null,
    val signedIn: Boolean = false,
    val install: ServiceMarker = ServiceMarker.Default,
    val lastUpdate: UpdateInfo? = null,
    val removal: AgentRemoval = AgentRemoval()
) {
}
