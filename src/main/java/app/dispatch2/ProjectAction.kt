/*
 * Immutable description of one runnable command and whether it needs confirmation.
 */
package app.dispatch2

data class ProjectAction(
    val label: String,
    val command: String,
    val confirm: Boolean,
    val interactive: Boolean,
    val source: ActionSource
)
