/*
 * The voice settings screen (route settings-voice, filled by app.chat2.VoiceSettingsRoute): reading
 * replies aloud (device engine or OpenAI / ElevenLabs voice, rate, pitch, preview), barge-in and
 * continuous conversation, the wake word with its phrase and the offline speech model it listens
 * with (downloaded, or installed from a file the user picks), and the assistant's provider and model. Each row shows its value and hands edits to the callbacks.
 */
package voice

import androidx.compose.foundation.clickable
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.speech.downloaded
import app.speech.SpeechModelDownloading
import app.speech.SpeechModelStatus
import app.speech.SpeechModels
import app.speech.SpeechState
import com.dalvaro.andcode.R
import com.dalvaro.andcode.core.api.OpenCodeProvider
import settings.SettingsActions

/**
 * Stateless apart from the wake-phrase draft: every row reads a passed value and reports edits, so
 * a control only changes after the caller stores the edit and recomposes with the new value. Which
 * items exist depends on ttsProvider and selectedProvider.
 */
@Composable
fun VoiceSettingsScreen(
    ttsEnabled: Boolean,
    ttsProvider: String,
    ttsAndroidEngine: String?,
    ttsEngines: List<Pair<String, String>>,
    ttsSpeechRate: Float,
    ttsPitch: Float,
    previewState: SpeechState,
    ttsOpenAiApiKey: String,
    ttsOpenAiVoice: String,
    ttsOpenAiModel: String,
    ttsElevenLabsApiKey: String,
    ttsElevenLabsVoiceId: String,
    ttsElevenLabsModel: String,
    ttsBargeInEnabled: Boolean,
    continuousConversation: Boolean,
    wakeWordEnabled: Boolean,
    wakeWord: String,
    wakeWordSensitivity: Float,
    voskModelLanguage: String,
    downloadProgress: Float?,
    wakeWordModel: SpeechModelStatus,
    providers: List<*>,
    models: List<*>,
    selectedProvider: String?,
    selectedModel: String?,
    favoriteModels: Set<String>,
    modelError: String,
    onTtsEnabledChange: (Boolean) -> Unit,
    onTtsProviderChange: (String) -> Unit,
    onTtsAndroidEngineChange: (String?) -> Unit,
    onTtsSpeechRateChange: (Float) -> Unit,
    onTtsPitchChange: (Float) -> Unit,
    onPreview: () -> Unit,
    onTtsOpenAiApiKeyChange: (String) -> Unit,
    onTtsOpenAiVoiceChange: (String) -> Unit,
    onTtsOpenAiModelChange: (String) -> Unit,
    onTtsElevenLabsApiKeyChange: (String) -> Unit,
    onTtsElevenLabsVoiceIdChange: (String) -> Unit,
    onTtsElevenLabsModelChange: (String) -> Unit,
    onTtsBargeInChange: (Boolean) -> Unit,
    onContinuousConversationChange: (Boolean) -> Unit,
    settingsActions: SettingsActions,
    onWakeWordChange: (String) -> Unit,
    unknownWakeWordWords: suspend (String) -> List<String>,
    onModelLanguageChange: (String) -> Unit,
    onStartModelDownload: () -> Unit,
    onCancelModelDownload: () -> Unit,
    onDeleteModel: () -> Unit,
    onProviderSelected: (String) -> Unit,
    onModelChosen: (String, String) -> Unit,
    onToggleFavoriteModel: (String, String) -> Unit,
    onModelSelected: (String) -> Unit,
    onBack: () -> Unit,
) {
    // All sections are items of one lazy list, so rows are built only as they scroll into view,
    // and the provider-dependent sections below change the item count.
    LazyColumn(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        item {
            Row(verticalAlignment = Alignment.CenterVertically) {
                TextButton(onClick = onBack) { Text(stringResource(R.string.back)) }
                Text(stringResource(R.string.settings_voice))
            }
        }
        item { SwitchRow(stringResource(R.string.voice_tts_enabled), ttsEnabled, onTtsEnabledChange) }
        item {
            Text(stringResource(R.string.voice_tts_provider))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // A chip is selected only by an exact id match; a ttsProvider other than these
                // three ids selects no chip, yet the device-engine rows below still show.
                listOf("android" to stringResource(R.string.voice_tts_provider_android), "openai" to "OpenAI", "elevenlabs" to "ElevenLabs")
                    .forEach { (id, label) -> FilterChip(ttsProvider == id, { onTtsProviderChange(id) }, { Text(label) }) }
            }
        }
        // Only the chosen provider's fields are emitted. Any value other than "openai" or
        // "elevenlabs" falls to the device-engine rows.
        when (ttsProvider) {
            "openai" -> item {
                Field(stringResource(R.string.voice_api_key), ttsOpenAiApiKey, onTtsOpenAiApiKeyChange)
                Field(stringResource(R.string.voice_voice), ttsOpenAiVoice, onTtsOpenAiVoiceChange)
                Field(stringResource(R.string.voice_model), ttsOpenAiModel, onTtsOpenAiModelChange)
            }
            "elevenlabs" -> item {
                Field(stringResource(R.string.voice_api_key), ttsElevenLabsApiKey, onTtsElevenLabsApiKeyChange)
                Field(stringResource(R.string.voice_voice_id), ttsElevenLabsVoiceId, onTtsElevenLabsVoiceIdChange)
                Field(stringResource(R.string.voice_model), ttsElevenLabsModel, onTtsElevenLabsModelChange)
            }
            else -> {
                // A null engine stands for the device's default engine, so this row is ticked only
                // while no package is stored.
                item { ChoiceRow(stringResource(R.string.voice_tts_engine_default), ttsAndroidEngine == null) { onTtsAndroidEngineChange(null) } }
                // Each pair is (package name, label): the label is shown, the package name is
                // compared and stored. If the stored package matches no listed engine, no row is
                // ticked.
                ttsEngines.forEach { (packageName, label) ->
                    item { ChoiceRow(label, ttsAndroidEngine == packageName) { onTtsAndroidEngineChange(packageName) } }
                }
                item {
                    Text(stringResource(R.string.voice_tts_speech_rate, ttsSpeechRate))
                    // Both sliders span 0.5..2, the same range PreviewCallbacks clamps the stored
                    // rate and pitch to before building the device engine's config.
                    Slider(ttsSpeechRate, onTtsSpeechRateChange, valueRange = 0.5f..2f)
                    Text(stringResource(R.string.voice_tts_pitch, ttsPitch))
                    Slider(ttsPitch, onTtsPitchChange, valueRange = 0.5f..2f)
                }
            }
        }
        item {
            TextButton(onClick = onPreview) {
                // Any state other than IDLE labels the button "stop", but onPreview is called
                // either way; PreviewCallbacks itself stops speech that is PREPARING or SPEAKING,
                // and otherwise starts a new preview.
                Text(stringResource(if (previewState == SpeechState.IDLE) R.string.voice_tts_preview else R.string.voice_tts_stop))
            }
        }
        item { SwitchRow(stringResource(R.string.voice_barge_in), ttsBargeInEnabled, onTtsBargeInChange) }
        item { SwitchRow(stringResource(R.string.voice_continuous), continuousConversation, onContinuousConversationChange) }
        // SettingsActions is itself the (Boolean) -> Unit wake-word toggle built by
        // SettingsActionCallbacks, so the switch's new value goes to that toggle rather than
        // straight into storage.
        item { SwitchRow(stringResource(R.string.voice_wake_word), wakeWordEnabled, settingsActions) }
        item {
            // remember is keyed on the stored phrase, so the draft resets whenever the stored
            // wakeWord changes; typing only edits the draft.
            var phrase by remember(wakeWord) { mutableStateOf(wakeWord) }
            var unknown by remember { mutableStateOf(emptyList<String>()) }
            // Checks the stored phrase, not the draft. It runs again when the phrase or the model
            // status changes, and a lookup still running is cancelled when either key changes.
            LaunchedEffect(wakeWord, wakeWordModel) { unknown = unknownWakeWordWords(wakeWord) }
            OutlinedTextField(phrase, { phrase = it }, Modifier.fillMaxWidth(), label = { Text(stringResource(R.string.voice_wake_phrase)) })
            // Shown only while the draft differs from the stored phrase; the draft is stored
            // trimmed, e.g. " hi there " is saved as "hi there".
            if (phrase != wakeWord) TextButton(onClick = { onWakeWordChange(phrase.trim()) }) { Text(stringResource(R.string.voice_wake_phrase)) }
            if (unknown.isNotEmpty()) Text(stringResource(R.string.voice_wake_unknown_words, unknown.joinToString(", ")))
            // Sensitivity is only displayed here; the page offers no control for it.
            Text(stringResource(R.string.voice_wake_sensitivity, wakeWordSensitivity))
        }
        item {
            Text(stringResource(R.string.voice_speech_model, voskModelLanguage))
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // One chip per entry in SpeechModels.all; a chip is selected when its language
                // equals voskModelLanguage.
                SpeechModels.all.forEach { model ->
                    FilterChip(voskModelLanguage == model.language, { onModelLanguageChange(model.language) }, { Text(model.language) })
                }
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    when {
                        // Progress takes priority over the model status: a non-null fraction is
                        // shown as a truncated percentage, e.g. 0.426 shows 42.
                        downloadProgress != null -> stringResource(R.string.voice_speech_model_downloading, (downloadProgress * 100).toInt())
                        wakeWordModel.downloaded -> stringResource(R.string.voice_speech_model_downloaded)
                        else -> stringResource(R.string.voice_speech_model_missing)
                    },
                    Modifier.weight(1f),
                )
                // The button depends only on wakeWordModel: a downloading status offers cancel, a
                // downloaded one offers delete, and any other status offers download.
                when {
                    wakeWordModel is SpeechModelDownloading -> TextButton(onClick = onCancelModelDownload) { Text(stringResource(R.string.cancel)) }
                    wakeWordModel.downloaded -> TextButton(onClick = onDeleteModel) { Text(stringResource(R.string.voice_delete)) }
                    else -> TextButton(onClick = onStartModelDownload) { Text(stringResource(R.string.voice_download)) }
                }
            }
            Row {
                // These two buttons use the extra functions that SettingsActions carries besides
                // the toggle.
                TextButton(onClick = settingsActions.openFilePicker) { Text(stringResource(R.string.voice_install_model_file)) }
                TextButton(onClick = settingsActions.openDownloads) { Text(stringResource(R.string.voice_open_model_page)) }
            }
            // The error text is shown as given and only while non-empty.
            if (modelError.isNotEmpty()) Text(modelError)
        }
        item { Text(stringResource(R.string.voice_assistant_model)) }
        // Only OpenCodeProvider elements are listed; elements of any other type are skipped
        // without notice.
        providers.filterIsInstance<OpenCodeProvider>().forEach { provider ->
            item { ChoiceRow(provider.name, provider.id == selectedProvider) { onProviderSelected(provider.id) } }
            // The selected provider's models, the keys of its models map, appear right under its
            // row; other providers stay collapsed.
            if (provider.id == selectedProvider) provider.models.keys.forEach { modelId ->
                item {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // A tap reports the provider and the model together, unlike the flat model
                        // list at the end, which reports only a model id.
                        Text(modelId, Modifier.weight(1f).clickable { onModelChosen(provider.id, modelId) })
                        TextButton(onClick = { onToggleFavoriteModel(provider.id, modelId) }) {
                            // Favourites are looked up as "providerId/modelId", e.g. provider
                            // "local" with model "small" as "local/small". A filled star marks a
                            // favourite, an outlined star any other model.
                            Text(if ("${provider.id}/$modelId" in favoriteModels) "\u2605" else "\u2606")
                        }
                    }
                }
            }
        }
        // Only String elements are listed, as a flat list independent of the providers above; a
        // row is ticked when it equals selectedModel.
        models.filterIsInstance<String>().forEach { modelId ->
            item { ChoiceRow(modelId, modelId == selectedModel) { onModelSelected(modelId) } }
        }
    }
}

@Composable
private fun SwitchRow(label: String, checked: Boolean, onChange: (Boolean) -> Unit) {
    // The row handles input, not the Switch: the Switch gets no callback, so a tap anywhere on the
    // row calls onChange with the negated checked value.
    Row(Modifier.fillMaxWidth().toggleable(checked, onValueChange = onChange), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f))
        Switch(checked, null)
    }
}

@Composable
private fun ChoiceRow(label: String, selected: Boolean, onClick: () -> Unit) {
    // Selection is marked by a check-mark prefix. The clickable comes before the padding, so the
    // full-width padded row is the tap target.
    Text((if (selected) "\u2713 " else "") + label, Modifier.fillMaxWidth().clickable(onClick = onClick).padding(vertical = 8.dp))
}

@Composable
private fun Field(label: String, value: String, onChange: (String) -> Unit) {
    // singleLine keeps keys, voices and model ids on one line, so Enter inserts no newline into
    // them.
    OutlinedTextField(value, onChange, Modifier.fillMaxWidth(), label = { Text(label) }, singleLine = true)
}
