/*
 * Runs labelled work on the local runtime ("adb", "runtime-op") and says whether any is running, so
 * the runtime is not stopped as idle while it works.
 */
package app.runtime2

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class RuntimeWork {
    private val lock = Any()
    private var active = 0
    private val busy = MutableStateFlow(false)

    /** True while any work runs. */
    val prootRunning: StateFlow<Boolean> = busy.asStateFlow()

    /** Runs [block], the work named [label], and returns its result. */
    suspend fun <T> execute(label: String, block: suspend () -> T): T {
        change(1)
        try {
            return block()
        } finally {
            change(-1)
        }
    }

    private fun change(delta: Int) = synchronized(lock) {
        active += delta
        busy.value = active > 0
    }
}
