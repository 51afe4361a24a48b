/*
 * Fetches one pull request's status and stores it under the ref's key.
 */
package app.session

import com.dalvaro.andcode.core.api.PullRequestRef
import kotlinx.coroutines.flow.update

suspend fun fetchPullRequest(
    store: PullRequestStatusStore,
    ref: PullRequestRef,
) {
    val status = try {
        store.client.getPullRequest(ref)
    } finally {
        // Because this runs in finally, a thrown fetch still records the fetch time and clears the
        // in-flight key.
        store.fetchedAt[ref.key] = store.clock()
        store.inFlight -= ref.key
    }
    // A null status leaves any earlier stored status unchanged.
    if (status != null) {
        store.statusFlow.update { statuses -> statuses + (ref.key to status) }
    }
}
