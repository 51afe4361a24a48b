/*
 * The pull request states known to the app, by ref key, with when each was last fetched and which
 * fetches are under way (fetchPullRequest fills it).
 */
package app.session

import com.dalvaro.andcode.core.api.GitHubApiClient
import com.dalvaro.andcode.core.api.PullRequestStatus
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class PullRequestStatusStore(
    val client: GitHubApiClient,
    val clock: () -> Long = System::currentTimeMillis,
) {
    internal val statusFlow = MutableStateFlow<Map<String, PullRequestStatus>>(emptyMap())
    val statuses: StateFlow<Map<String, PullRequestStatus>> = statusFlow.asStateFlow()
    internal val fetchedAt = HashMap<String, Long>()
    internal var inFlight: Set<String> = emptySet()
}
