/*
 * Loads one session's messages through MessageCache.fetchFromProvider, which yields null instead
 * of throwing when the load fails.
 */
package app.session

import app.session.ActiveChatSession as SessionInfo
import com.dalvaro.andcode.core.api.OpenCodeMessage

/** Fetches the messages of one session reference. */
class SessionFetcher(private val cache: MessageCache, private val session: SessionInfo, private val ref: RuntimeSessionRef) {
  suspend fun run(): List<OpenCodeMessage>? = cache.fetchFromProvider(session, ref.session.id)
}
