/*
 * Collects the repository's event flow into an EventsCollector; collectLatest cancels a
 * still-running handler whenever a newer event arrives.
 */
package app.session

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

internal class StopLambda(
    private val value: SessionsViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        this.value.repository.events.collectLatest(EventsCollector(this.value))
    }
}
