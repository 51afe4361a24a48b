/*
 * Holds a task's title, optional detail, ordered steps and start value.
 */
package app.actions

data class WorkState(val title: String, val detail: String?, val steps: List<WorkStep>, val startedAt: Long, )
