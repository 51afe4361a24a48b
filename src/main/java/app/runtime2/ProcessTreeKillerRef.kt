/*
 * Exposes killProcessTree as a reusable (Process) -> Unit value, KILL_PROCESS_TREE.
 */
package app.runtime2

private class ProcessTreeKillerRef : (Process) -> Unit {
    override fun invoke(process: Process) {
        killProcessTree(process)
    }

    companion object {
        val KILL_PROCESS_TREE: (Process) -> Unit = ProcessTreeKillerRef()
    }
}
