/*
 * Whether something listens on a loopback TCP port (ListeningStateSync keeps the list of a local session's ports
 * that do), and a filter whose predicate may suspend.
 */
package app.runtime2

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PortChecker {
    /** True when a connection to [port] on the loopback interface is accepted (LocalRuntimeManager's probe). */
    suspend fun isListening(port: Int): Boolean = withContext(Dispatchers.IO) { LocalRuntimeManager.defaultPortProbe(port) }
}

/** The elements of [items] for which [predicate] holds, in order. */
suspend fun <T> filterSuspending(items: List<T>, predicate: suspend (T) -> Boolean): List<T> = items.filter { predicate(it) }
