/*
 * Handles two speech-input actions chosen by kind. Kind 0 turns speech input off, stops the
 * recognition service, deletes the model for the current language and marks it missing. Any other
 * kind turns speech input off only when it is on and the device does not support the selected
 * language.
 */
package app.settings2

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.State
import app.common.isLanguageSupported
import app.settings.ProviderAuthViewModel2 as ProviderAuthViewModel
import app.settings.SettingsUiState
import app.speech.SpeechModelMissing
import app.speech.SpeechModels
import app.speech.SpeechRecognitionService

internal class ServiceStopAction(
    private val context: Context,
    private val viewModel: ProviderAuthViewModel,
    private val settingsState: State<SettingsUiState>,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> {
                viewModel.setSpeechInputEnabled(false)
                context.stopService(Intent(context, SpeechRecognitionService::class.java))
                val language = settingsState.value.speechLanguage
                val manager = viewModel.speechModelManager
                val model = SpeechModels.forLanguage(language)
                manager.store.modelDir(model).deleteRecursively()
                manager.setStatus(language, SpeechModelMissing)
            }
            else -> {
                // Nothing changes when input is already off or when the language is supported.
                if (settingsState.value.speechInputEnabled) {
                    if (!isLanguageSupported(context, settingsState.value.speechLanguage)) {
                        viewModel.setSpeechInputEnabled(false)
                    }
                }
            }
        }
    }
}
