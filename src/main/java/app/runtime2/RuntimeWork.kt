/*
 * Runs labelled work on the local runtime ("adb", "runtime-op") and says whether any is running, so
 * the runtime is not stopped as idle while it works.
 */
package app.runtime2

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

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

    /**
     * [execute] in the continuation form that AntigravityInstallJob calls it in: [block] is a suspend
     * block taking its continuation, [completion] the caller's; COROUTINE_SUSPENDED when it suspends.
     */
    @JvmName("executeBlock")
    @Suppress("UNCHECKED_CAST")
    fun execute(label: String, block: (Continuation<Unit>) -> Any?, completion: Continuation<*>): Any? {
        val work: suspend () -> Unit = { execute(label) { suspendCoroutineUninterceptedOrReturn<Unit> { block(it) } } }
        return work.startCoroutineUninterceptedOrReturn(completion as Continuation<Unit>)
    }

    private val exclusive = HashMap<String, Mutex>()

    /** Runs [job] as the work named [type], after any earlier work of that type has finished. */
    suspend fun <T> runExclusive(type: String, job: suspend () -> T): T {
        val mutex = synchronized(lock) { exclusive.getOrPut(type) { Mutex() } }
        return mutex.withLock { execute(type, job) }
    }

    /** Counts the work named [label] as running until the returned release is called (the first call counts). */
    fun begin(label: String): () -> Unit {
        change(1)
        val released = java.util.concurrent.atomic.AtomicBoolean()
        return { if (released.compareAndSet(false, true)) change(-1) }
    }

    private fun change(delta: Int) = synchronized(lock) {
        active += delta
        busy.value = active > 0
    }
}
