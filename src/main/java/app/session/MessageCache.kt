/*
 * Loads message texts for session references and memoizes the texts of remote runtimes in an
 * access-ordered map keyed by runtime and session id. An entry is reused only while the session's
 * updated time still matches. Each store evicts least recently used entries past 200, and
 * invalidateSession drops a session across all runtimes.
 */
package app.session

import app.session.ActiveChatSession as SessionInfo
import app.session.CachedChat2 as CachedChat
import app.session.SessionLocation
import com.dalvaro.andcode.core.api.OpenCodeMessage
import java.util.LinkedHashMap
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Caches remote message lookups so search can avoid repeated fetches. The cache is bounded in size
 * to avoid unbounded growth.
 */
class MessageCache(val sessionsProvider: () -> List<SessionInfo>) {
  companion object {
    val whitespace = "\\s+".toRegex()
  }
  // Number of parallel message loads allowed per limiter.
  val concurrency = 4
  // Internal cap to keep memory bounded when many sessions are cached.
  private val maxCacheSize = 200

  /** Fetch messages via the provider, returning null on failure. */
  suspend fun fetchFromProvider(session: SessionInfo, id: String): List<OpenCodeMessage>? =
    try {
      session.messages(id)
    } catch (e: CancellationException) {
      throw e
    } catch (e: Exception) {
      null
    }

  private val ioDispatcher = Dispatchers.IO

  val matchDispatcher = Dispatchers.Default
  // Access-ordered, so the first key is the least recently used one.
  private val cache = LinkedHashMap<String, CachedChat>(64, 0.75f, true)

  suspend fun loadMessages(
    session: RuntimeSessionRef,
    sessionsState: SessionInfo?,
  ): List<String> {
    if (sessionsState == null) return emptyList()
    val remote = sessionsState.location == SessionLocation.REMOTE
    // For example, runtime r1 and session s7 give the key r1/s7, which invalidateSession matches
    // by its /s7 suffix.
    val key = "${session.runtimeId}/${session.session.id}"
    val updated = session.session.time.updated ?: session.session.time.created
    if (remote) {
      val cached = synchronized(cache) { cache[key] }
      if (cached != null && cached.updated == updated) return cached.texts
    }
    val allMessages =
      withContext(ioDispatcher) { SessionFetcher(this@MessageCache, sessionsState, session).run() }
        ?: return emptyList()
    val texts =
      allMessages
        .map { it.text }
        .filterNot { it.isBlank() }
    if (remote) synchronized(cache) { cache[key] = CachedChat(updated, texts); capCache() }
    return texts
  }

  fun invalidateSession(sessionId: String) {
    synchronized(cache) {
      cache.keys.removeAll { it.endsWith("/$sessionId") }
    }
  }

  private fun capCache() {
    // With 201 entries this removes one, the least recently read or written key.
    while (cache.size > maxCacheSize) cache.remove(cache.keys.first())
  }
}

/** What a message says: its text parts, in order, one a line (reasoning and tool parts left out). */
private val OpenCodeMessage.text: String
  get() = parts.filter { it.type == "text" }.mapNotNull { it.text }.joinToString("\n")
