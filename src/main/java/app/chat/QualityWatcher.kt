/*
 * Reacts to each connection-quality value: it updates the pause flag, shows a banner for a while,
 * adjusts the connection fields in the UI state, and resumes syncing once pausing ends.
 */
package app.chat

import com.dalvaro.andcode.core.api.ConnectionQuality
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal suspend fun ChatViewModel.watchQuality() {
  connectionMonitor.quality.collect { quality ->
    val wasDegraded = shouldPauseAutoRefresh
    shouldPauseAutoRefresh = shouldRefreshOnQuality(quality)
    if (
      quality == ConnectionQuality.OFFLINE ||
        quality == ConnectionQuality.CONSTRAINED ||
        quality == ConnectionQuality.RECONNECTED
    ) {
      showQualityBanner = true
      if (quality == ConnectionQuality.OFFLINE) {
        _uiState.value =
          _uiState.value.copy(
            isConnected = false,
            connectionError = "No internet — reconnecting...",
          )
      } else if (quality == ConnectionQuality.CONSTRAINED) {
        _uiState.value = _uiState.value.copy(connectionError = null)
      } else {
        _uiState.value = _uiState.value.copy(isConnected = true, connectionError = null)
      }

      // Hides the banner after 5 s when offline or 3 s otherwise, without blocking the collection.
      scope.launch {
        delay(if (quality == ConnectionQuality.OFFLINE) 5_000 else 3_000)
        showQualityBanner = false
      }
    }
    // Fires only when pausing was on for the previous value and is off for this one.
    if (!shouldPauseAutoRefresh && wasDegraded) {
      maybeSyncAfterIdle()
    }
  }
}
