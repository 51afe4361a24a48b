/*
 * A LoadState for a connected state, with an optional name, printed as Connected(name=…).
 */
package app.actions

data class ConnectedState(
    val name: String?,
) : LoadState {
    override fun toString(): String = "Connected(name=$name)"

    /** [name] as the label a status line shows (the Antigravity install's, the installed version). */
    val label: String? get() = name
}
