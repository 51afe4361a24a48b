/*
 * Syncs every 30 s while in the foreground when auto-refresh is on; when disabled, it clears any
 * stall or retry state and returns.
 */
package app.chat

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update

internal suspend fun ChatViewModel.autoRefreshLoop(enabled: Boolean) {
  if (!enabled) {
    // Skips the update when both are already null, which avoids a redundant state emission.
    if (_uiState.value.stall != null || _uiState.value.retry != null) {
      _uiState.update {
        it.copy(
          stallDiagnosis = null,
          runRetry = null,
        )
      }
    }
    return
  }
  touchActivity()
  // Returns after recording activity, so the loop never starts while the flag is off.
  if (!autoRefreshEnabled) return

  awaitForeground()
  delay(30_000L)

  while (true) {
    val elapsed = clock() - lastSyncTime
    // Sync when nothing is stalled, or force it after five idle minutes
    if (
      _uiState.value.stall == null ||
        elapsed >= 300_000L
    ) {
      maybeSyncAfterIdle()
    }
    awaitForeground()
    delay(30_000L)
  }
}
