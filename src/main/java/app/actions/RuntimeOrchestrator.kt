/*
 * The order of the running-process list: processes of a workspace project first, grouped by
 * project name, the others after them; within a group the oldest process (lowest pid) first.
 */
package app.actions

class RuntimeOrchestrator : Comparator<RunningProcess> {
    override fun compare(a: RunningProcess, b: RunningProcess): Int =
        compareBy<RunningProcess, String?>(nullsLast()) { it.project }.thenBy { it.pid }.compare(a, b)
}
