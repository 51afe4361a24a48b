/*
 * Collects the repository's update flow into an UpdatesCollector; collectLatest cancels a
 * still-running handler whenever a newer update arrives.
 */
package app.session

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

internal class StartLambda(
    private val value: SessionsViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend operator fun invoke(scope: CoroutineScope) {
        this.value.repository.updates.collectLatest(UpdatesCollector(this.value))
    }
}
