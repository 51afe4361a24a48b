/*
 * Exposes killProcessTree as a (Process) -> Unit value for places that expect a function type.
 */
package app.runtime2

/** Process-tree teardown. */
internal object KillProcessTreeRef : (Process) -> Unit {
	override fun invoke(process: Process) = killProcessTree(process)
}
