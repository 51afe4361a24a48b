/*
 * Collects a process's output in a shared buffer and exposes volatile stop and exit flags.
 */
package app.runtime2

private class ProcessOutput(private val process: Process) {
    @Volatile var stopped: Boolean = false

    @Volatile var exited: Boolean = false

    val buffer: StringBuilder = StringBuilder()

    @Volatile var lastText: String = ""

    fun readOutput(): String {
        // The snapshot is taken under this object's lock, so writers must lock it too.
        val text = synchronized(this) {
            buffer.toString()
        }
        return ansiEscapeRegex.replace(text, "")
    }
}
