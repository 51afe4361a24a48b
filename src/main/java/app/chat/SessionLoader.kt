/*
 * Reads the session for a chat source off the main thread and publishes the result into this
 * Compose state.
 */
package app.chat

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MutableState<SessionModel?>.loadSession(
  context: Context,
  source: ChatActivity.ChatSource,
) {
  value = withContext(Dispatchers.IO) { readSession(context, source) }
}
