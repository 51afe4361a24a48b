/*
 * Tracks a repository's star count and whether the user has starred it, published as StateFlows.
 * refresh serves values cached in preferences while they are fresh. Otherwise it launches one
 * fetch, writes the results and their timestamps back to preferences, and publishes a new
 * snapshot. Starred state is only used when a token is configured. pendingStarredStatusCheck is
 * set from outside before the user goes to star, and the next fetch that reports a starred value
 * clears it and may raise showThankYou.
 */
package caldalin

import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.prefs.PreferenceStore
class CaldaLinChecker(
    private val settings: PreferenceStore,
    private val client: SessionEvent,
    private val scope: CoroutineScope,
) {
    /**
     * Wall-clock milliseconds, used both for freshness checks and as the stored checked-at
     * timestamp.
     */
    private val clock: () -> Long = System::currentTimeMillis
    /**
     * The last launched fetch; while it is active, refresh returns without doing anything.
     */
    private var job: Job? = null

    /**
     * Seeded from preferences, so collectors see the last known values before any fetch completes.
     */
    private val _snapshot = MutableStateFlow(
        CaldaLinSnapshot(
            stargazersCount = settings.cachedStarCount(),
            starred = settings.cachedStarred(),
        ),
    )
    val snapshot: StateFlow<CaldaLinSnapshot> = _snapshot.asStateFlow()

    private val _showStarPrompt = MutableStateFlow(false)
    val showStarPrompt: MutableStateFlow<Boolean> = _showStarPrompt

    private val _showThankYou = MutableStateFlow(false)
    val showThankYou: MutableStateFlow<Boolean> = _showThankYou

    /**
     * Set by StartupLambda kind 0; it is cleared only by a fetch that returns a non-null starred
     * value.
     */
    val pendingStarredStatusCheck = AtomicBoolean(false)

    /** The preferences that hold the star prompt's state (deferred, second prompt shown, answer). */
    val starPreferences: PreferenceStore get() = settings

    // Main screen shell: the star prompts under the names MainScreenContent reads them by: the
    // count shown in the prompt, the second prompt (raised by ActionHandler after a finished session), the
    // thank-you snackbar.
    val promptState: StateFlow<CaldaLinSnapshot> get() = snapshot
    val secondPromptVisible: StateFlow<Boolean> get() = showStarPrompt
    val messagePending: StateFlow<Boolean> get() = showThankYou

    fun dismissSecondPrompt() {
        showStarPrompt.value = false
    }

    // About sheet: "Star" there does what the star prompts do: the next refresh that sees the star
    // raises the thank-you, and the project page opens.
    fun star(context: android.content.Context) {
        pendingStarredStatusCheck.set(true)
        app.browser.openExternalUrl(context, "https://code.example/owner/project")
    }

    fun refresh() {
        if (job?.isActive == true) return

        val now = clock()
        val prefs = settings.prefs
        // A timestamp of 0 means the count was never checked; for example, a count checked 5 hours
        // ago is fresh under the 6-hour TTL.
        val cachedCountFresh =
            settings.cachedStarCount() != null &&
                prefs.getLong(KEY_STAR_COUNT_CHECKED_AT, 0L) > 0L &&
                now - prefs.getLong(KEY_STAR_COUNT_CHECKED_AT, 0L) < COUNT_CACHE_TTL_MS
        // Only a non-blank token enables starred caching and publishing.
        val starredConfigured = !settings.githubToken().isNullOrBlank()
        val cachedStarredFresh =
            starredConfigured &&
                settings.cachedStarred() != null &&
                prefs.getLong(KEY_STARRED_CHECKED_AT, 0L) > 0L &&
                now - prefs.getLong(KEY_STARRED_CHECKED_AT, 0L) < STARRED_CACHE_TTL_MS
        // With a token, both the count and starred must be fresh. A count checked 1 hour ago with
        // starred checked 20 minutes ago is stale, because the starred TTL is 15 minutes, so a
        // fetch runs.
        val hasFreshCache = cachedCountFresh && (!starredConfigured || cachedStarredFresh)

        if (hasFreshCache) {
            _snapshot.value =
                CaldaLinSnapshot(
                    stargazersCount = settings.cachedStarCount(),
                    starred = if (starredConfigured) settings.cachedStarred() else null,
                )
        } else {
            // Before fetching, the current count is kept and starred is reset to the cached value,
            // or to null without a token, so a removed token clears starred at once.
            if (!starredConfigured || !cachedStarredFresh) {
                val current = _snapshot.value
                _snapshot.value =
                    CaldaLinSnapshot(
                        stargazersCount =
                            current.stargazersCount,
                        starred =
                            if (starredConfigured) {
                                settings.cachedStarred()
                            } else {
                                null
                            },
                    )
            }

            job =
                scope.launch {
                    // Only the fetch runs on IO; the writes and publishing that follow resume on
                    // the scope's dispatcher.
                    val status =
                        withContext(Dispatchers.IO) {
                            client.fetch()
                        }
                    val checkedAt = clock()
                    val prefs = settings.prefs
                    val latestCount = status.stargazersCount
                    // A null count leaves both the cached value and its timestamp unchanged, so
                    // the cache stays stale and the next refresh tries again.
                    if (latestCount != null) {
                        prefs
                            .edit()
                            .putInt(KEY_STAR_COUNT, latestCount)
                            .apply()
                        prefs
                            .edit()
                            .putLong(KEY_STAR_COUNT_CHECKED_AT, checkedAt)
                            .apply()
                    }
                    val latestStarred = status.starred
                    // Without a token, a returned starred value is neither stored nor published.
                    if (starredConfigured && latestStarred != null) {
                        prefs
                            .edit()
                            .putBoolean(KEY_STARRED, latestStarred)
                            .apply()
                        prefs
                            .edit()
                            .putLong(KEY_STARRED_CHECKED_AT, checkedAt)
                            .apply()
                    }
                    // Each field falls back to its cached value when the fetch returned null for
                    // it.
                    _snapshot.value =
                        CaldaLinSnapshot(
                            stargazersCount = latestCount ?: settings.cachedStarCount(),
                            starred =
                                if (starredConfigured) {
                                    latestStarred ?: settings.cachedStarred()
                                } else {
                                    null
                                },
                        )

                    // The pending flag survives fetches that return a null starred value. The
                    // thank-you is raised only for true and only while the shown flag is unset;
                    // that flag is read here but not written.
                    if (pendingStarredStatusCheck.get() && latestStarred != null) {
                        pendingStarredStatusCheck.set(false)
                        if (latestStarred && !prefs.getBoolean(KEY_STAR_THANK_YOU_SHOWN, false)) {
                            _showThankYou.value = true
                        }
                    }
                }
        }
    }

    companion object {
        private const val KEY_STAR_COUNT = "github_star_count_cache"
        private const val KEY_STAR_COUNT_CHECKED_AT = "github_star_count_checked_at"
        private const val KEY_STARRED = "github_starred_cache"
        private const val KEY_STARRED_CHECKED_AT = "github_star_status_checked_at"
        private const val KEY_STAR_THANK_YOU_SHOWN = "github_star_thank_you_shown"
        /**
         * 21,600,000 ms is 6 hours; the starred TTL of 900,000 ms is 15 minutes.
         */
        private const val COUNT_CACHE_TTL_MS = 21_600_000L
        private const val STARRED_CACHE_TTL_MS = 900_000L
    }
}
