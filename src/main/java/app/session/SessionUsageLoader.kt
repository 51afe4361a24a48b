/*
 * Computes per-session token and cost usage by fetching messages on the IO dispatcher and turning
 * non-user messages into usage entries. Results for remote runtimes are cached under
 * runtimeId/sessionId and reused while the session's update time is unchanged. source supplies
 * active runtimes and limit the loading concurrency.
 */
package app.session

import app.session.ActiveChatSession
import app.agent.Agent
import app.session.SessionLocation
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.LinkedHashMap

class SessionUsageLoader(
    internal val source: () -> Iterable<ActiveChatSession>,
    internal val limit: Int = 4,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
) {
    // Access-ordered, so the first key is always the least recently used one.
    private val cache = LinkedHashMap<String, CachedChat>(64, 0.75f, true)

    suspend fun loadUsage(
        agent: RuntimeSessionRef,
        runtime: ActiveChatSession?,
    ): ChatUsage {
        // Unsupported agents return at once, without contacting any runtime.
        if (agent.agent in unsupportedProviders) {
            return ChatUsage(agent, emptyList(), untracked = true)
        }
        if (runtime == null) {
            // With no active runtime the result is empty with the third flag set, the same as a
            // failed fetch below.
            return ChatUsage(agent, emptyList(), true)
        }
        val remote = runtime.kind == SessionLocation.REMOTE
        val key = "${agent.runtimeId}/${agent.session.id}"
        // Falls back to creation time if never updated; a cache hit needs an exact match, so any
        // newer update forces a refetch.
        val updatedAt = agent.session.time.updated ?: agent.session.time.created
        if (remote) {
            synchronized(this.cache) { this.cache[key] }
                ?.takeIf { it.updated == updatedAt }
                ?.let { return ChatUsage(agent, it.turns) }
        }
        val messages = withContext(this.ioDispatcher, FetchMessagesLambda(runtime, agent))
            ?: return ChatUsage(agent, emptyList(), true)
        val turns = messages
            .filterNot { it.info.role.equals("user", ignoreCase = true) }
            .filter { it.info.time.created > 0 }
            .map { message ->
                val tokens = message.info.tokens
                TurnUsage(
                    time = message.info.time.created,
                    model = message.info.effectiveModel?.takeIf { it.providerId.isNotEmpty() }
                        ?.let { "${it.providerId}/${it.modelId}" }.orEmpty(),
                    input = tokens?.input ?: 0L,
                    output = tokens?.output ?: 0L,
                    reasoning = tokens?.reasoning ?: 0L,
                    cacheRead = tokens?.cache?.read ?: 0L,
                    cacheWrite = tokens?.cache?.write ?: 0L,
                    cost = message.info.cost,
                )
            }
            .filter { turn ->
                turn.input + turn.output + turn.reasoning + turn.cacheRead + turn.cacheWrite > 0 ||
                    (turn.cost ?: 0.0) > 0
            }
        if (remote) {
            synchronized(this.cache) {
                this.cache[key] = CachedChat(updatedAt, turns)
                // Reads through cache[key] refresh an entry's position, and eviction trims the map
                // back to 1000 entries.
                while (this.cache.size > 1000) {
                    this.cache.remove(this.cache.keys.first())
                }
            }
        }
        return ChatUsage(
            ref = agent,
            turns = turns,
        )
    }

    companion object {
        private val unsupportedProviders = setOf(Agent.CODEX, Agent.ANTIGRAVITY)
    }
}
