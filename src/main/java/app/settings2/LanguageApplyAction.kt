/*
 * Runs one of two speech-model actions for the language currently held in the settings state,
 * chosen by kind. Kind 0 cancels any download, deletes the installed model and marks it missing;
 * any other kind starts a download.
 */
package app.settings2

import androidx.compose.runtime.State
import app.settings.ProviderAuthViewModel2 as ProviderAuthViewModel
import app.settings.SettingsUiState
import app.speech.SpeechModelMissing
import app.speech.SpeechModels

internal class LanguageApplyAction(
    private val viewModel: ProviderAuthViewModel,
    private val languageState: State<SettingsUiState>,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        when (kind) {
            0 -> {
                // Cancels a running download and removes the installed model for the language.
                val language = languageState.value.speechLanguage
                val manager = viewModel.speechModelManager
                // The download job is stopped and forgotten before its model directory is removed.
                manager.downloadJob?.cancel(null)
                manager.downloadJob = null
                val model = SpeechModels.forLanguage(language)
                manager.store.modelDir(model).deleteRecursively()
                manager.setStatus(language, SpeechModelMissing)
            }
            else -> viewModel.downloadSpeechModel(languageState.value.speechLanguage)
        }
    }
}
