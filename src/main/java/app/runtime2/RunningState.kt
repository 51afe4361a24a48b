/*
 * The CLI's login command runs and has not printed its sign-in URL yet.
 */
package app.runtime2

internal data object RunningState : ChatState {
    override fun toString(): String = "Running"
}
