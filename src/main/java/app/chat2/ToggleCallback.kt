/*
 * Handles a permission result for one of two pending actions, tracked by pendingFlagA and
 * pendingFlagB. A grant with flag A set launches the configured sync. A grant with flag B set
 * enables wake-word, then disables it again if the model for the chosen language is not
 * downloaded. A denial clears both flags and sets a status message. Each granted branch clears its
 * own flag first, so a repeated grant changes nothing further.
 */
package app.chat2

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import app.chat.ChatViewModel
import app.settings.ProviderAuthViewModel
import app.settings.SettingsUiState
import androidx.compose.runtime.State

class ToggleCallback(
    private val enabled: Boolean,
    private val controller: ProviderAuthViewModel,
    private val context: Context,
    private val onRetry: () -> Unit,
    private val presenter: ChatViewModel,
    private val pendingFlagA: MutableState<Boolean>,
    private val scope: CoroutineScope,
    private val stateB: MutableState<Any?>,
    private val action: Any,
    private val pendingFlagB: MutableState<Boolean>,
    private val stateC: State<SettingsUiState>,
) : Function1<Boolean, Unit> {
    override fun invoke(granted: Boolean) {
        // Flag A is checked first, so when both flags are set only the sync runs and flag B stays
        // set.
        if (granted && pendingFlagA.value) {
            pendingFlagA.value = false
            launchConfiguredSync(presenter, scope, stateB, action, context)
            return
        }
        if (granted && pendingFlagB.value) {
            pendingFlagB.value = false
            if (enabled) {
                controller.setWakeWordEnabled(true)
                // Wake-word is switched on before the check and rolled back if isModelDownloaded
                // returns false for stateC's current wakeWordModelLanguage.
                val available = WhisperXManager.isModelDownloaded(context, stateC.value.wakeWordModelLanguage)
                if (!available) {
                    controller.setWakeWordEnabled(false)
                    Toast.makeText(
                        context,
                        com.dalvaro.andcode.R.string.voice_screen_wake_word_download_required,
                        Toast.LENGTH_SHORT,
                    ).show()
                }
            } else {
                // When enabled is false, a grant only shows the microphone notice and calls
                // onRetry, and no setting is changed.
                Toast.makeText(
                    context,
                    com.dalvaro.andcode.R.string.voice_screen_wake_word_microphone_required,
                    Toast.LENGTH_LONG,
                ).show()
                onRetry()
            }
            return
        }
        // A grant with neither flag set reaches this check and does nothing.
        if (!granted) {
            pendingFlagA.value = false
            pendingFlagB.value = false
            presenter.setStatusMessage(context.getString(com.dalvaro.andcode.R.string.chat_header_sync_permission_required))
        }
    }
}
