/*
 * The voice settings' preview button (kind 7): while the previewer prepares or speaks, a tap stops
 * it; otherwise it reads [text] with the stored voice settings. A provider whose key, voice or model
 * is missing falls back to the device's engine, whose rate and pitch are kept within 0.5..2.0.
 */
package speech

import app.settings.ProviderAuthViewModel2
import app.speech.AndroidSpeechConfig
import app.speech.ElevenLabsSpeechConfig
import app.speech.OpenAiSpeechConfig
import app.speech.SpeechController
import app.speech.SpeechState
import kotlinx.coroutines.launch

class PreviewCallbacks(
    private val controller: SpeechController,
    private val viewModel: ProviderAuthViewModel2,
    private val text: String,
    private val kind: Int,
) : () -> Unit {
    override fun invoke() {
        if (kind != 7) return
        if (controller.state.value == SpeechState.PREPARING || controller.state.value == SpeechState.SPEAKING) {
            controller.stop()
            return
        }
        val s = viewModel.settingsRepository.settings.value
        val config = when {
            s.ttsProvider == "openai" && s.ttsOpenAiApiKey.isNotBlank() && s.ttsOpenAiVoice.isNotBlank() && s.ttsOpenAiModel.isNotBlank() ->
                OpenAiSpeechConfig(s.ttsOpenAiApiKey, s.ttsOpenAiVoice, s.ttsOpenAiModel)
            s.ttsProvider == "elevenlabs" && s.ttsElevenLabsApiKey.isNotBlank() && s.ttsElevenLabsVoiceId.isNotBlank() && s.ttsElevenLabsModel.isNotBlank() ->
                ElevenLabsSpeechConfig(s.ttsElevenLabsApiKey, s.ttsElevenLabsVoiceId, s.ttsElevenLabsModel)
            else -> AndroidSpeechConfig(s.ttsAndroidEngine, s.ttsSpeechRate.coerceIn(0.5f, 2.0f), s.ttsPitch.coerceIn(0.5f, 2.0f), 2)
        }
        controller.job?.cancel()
        synchronized(controller.holder) {
            val previous = controller.holder.engine
            controller.holder.engine = controller.holder.createEngine(config)
            previous.release()
        }
        controller.state.value = SpeechState.PREPARING
        controller.job = controller.scope.launch { controller.speak(text) }
    }
}
