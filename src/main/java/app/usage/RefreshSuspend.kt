/*
 * Adapts the view model to a suspend callback that reruns reloadUsage and ignores the scope it is
 * given.
 */
package app.usage

import kotlinx.coroutines.CoroutineScope

internal class RefreshSuspend(private val usage: UsageViewModel) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        usage.reloadUsage()
    }
}
