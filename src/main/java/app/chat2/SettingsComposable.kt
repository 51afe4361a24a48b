/*
 * A composable route entry connects app state to the voice settings screen (its sibling, the
 * schedule detail route, stands in ScheduleDetailRoute.kt). VoiceSettingsRoute
 * collects the settings view model's UI state, lists installed TTS engines and owns a TtsPreviewer
 * bound to the composition's coroutine scope. It then feeds every setting, view-model setter and
 * remembered callback to VoiceSettingsScreen by position. Each callback is remembered on its
 * inputs, so recomposition reuses it until one of those inputs changes.
 */
package app.chat2

import android.content.Context
import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavHostController
import models.ModelCallbacks
import routes.RouteNavigateCallbacks
import routes.SettingsContextCallbacks
import routes.SettingsStateCallbacks
import routes.SettingsViewModelActions
import settings.SettingsActionCallbacks
import settings.SettingsViewModel
import settings.SettingsViewModelCallbacks
import sorting.Comparators
import speech.PreviewCallbacks
import tts.TtsEngine
import tts.TtsPreviewer
import voice.VoiceSettingsScreen
import wakeword.WakeWordCallbacks

@Composable
fun VoiceSettingsRoute(
    viewModel: SettingsViewModel,
    context: Context,
    loadProviders: () -> List<*>,
    loadModels: () -> List<*>,
    onRequestPermission: () -> Unit,
    onOpenAppSettings: () -> Unit,
    onOpenFilePicker: () -> Unit,
    onOpenDownloads: () -> Unit,
    navController: NavHostController,
) {
    val settingsState = viewModel.providersState.collectAsState()
    // Installed Android TTS engines, one entry per package
    val ttsEngines = remember {
        // The list is remembered with no keys, so engines installed or removed while the route is
        // shown are not picked up until it re-enters composition. The query uses the standard TTS
        // service action.
        context.packageManager
            .queryIntentServices(Intent("android.intent.action.TTS_SERVICE"), 0)
            .map { info ->
                TtsEngine(
                    info.serviceInfo.packageName,
                    info.serviceInfo.applicationInfo.loadLabel(context.packageManager).toString(),
                )
            }
            .distinctBy { it.packageName }
            .sortedWith(Comparators(7))
            .map { it.packageName to it.label }
    }
    // The scope is cancelled when the route leaves composition, which also ends any preview work
    // launched through it.
    val scope = rememberCoroutineScope()
    // The previewer is rebuilt only if the scope instance changes, so its state flow stays stable
    // across recompositions.
    val ttsPreviewer = remember(scope) { TtsPreviewer(context, scope) }
    val previewState = ttsPreviewer.state.collectAsState()
    // The text is resolved during composition and used as a key for onPreview, so a configuration
    // change that alters the string rebuilds that callback.
    val previewText = stringResource(2131756539)
    val disposePreviewer = remember(ttsPreviewer) { PreviewerCallbacks(3, ttsPreviewer) }
    // The effect is keyed on ttsPreviewer, so it restarts when the previewer is replaced and is
    // disposed when the route leaves composition.
    DisposableEffect(ttsPreviewer, disposePreviewer)
    // The same refreshWakeWord instance is shared with the two selection callbacks below, which
    // therefore key on it as well as on the view model.
    val refreshWakeWord = remember(settingsState, context, viewModel) {
        SettingsContextCallbacks(context, viewModel, settingsState)
    }
    val onPreview = remember(ttsPreviewer, viewModel, previewText) {
        PreviewCallbacks(ttsPreviewer, viewModel, previewText, 7)
    }
    val settingsActions = remember(
        onRequestPermission,
        onOpenAppSettings,
        onOpenFilePicker,
        context,
        onOpenDownloads,
        settingsState,
        viewModel,
    ) {
        SettingsActionCallbacks(
            onRequestPermission,
            onOpenAppSettings,
            onOpenFilePicker,
            context,
            onOpenDownloads,
            viewModel,
            settingsState,
        )
    }
    val onWakeWordSelected = remember(viewModel, refreshWakeWord) {
        SettingsViewModelCallbacks(viewModel, 4, refreshWakeWord)
    }
    val onModelLanguageSelected = remember(viewModel, refreshWakeWord) {
        ModelCallbacks(viewModel, 23, refreshWakeWord)
    }
    // Start and cancel use the same callback class and differ only in the integer argument, and
    // each is remembered separately.
    val onStartModelDownload = remember(viewModel, settingsState) { SettingsStateCallbacks(viewModel, settingsState, 1) }
    val onCancelModelDownload = remember(viewModel, settingsState) { SettingsStateCallbacks(viewModel, settingsState, 0) }
    val onDeleteModel = remember(viewModel, context, settingsState) {
        SettingsContextCallbacks(viewModel, context, settingsState)
    }
    val onProviderSelected = remember(viewModel) { SettingsViewModelActions(viewModel, 0) }
    val onModelChosen = remember(viewModel) { WakeWordCallbacks(2, viewModel) }
    val onModelSelected = remember(viewModel) { SettingsViewModelActions(viewModel, 1) }
    val onBack = remember(navController) { RouteNavigateCallbacks(navController, 8) }
    // Every value is read from settingsState.value here, so each new UI state recomposes the whole
    // screen call. loadProviders and loadModels are invoked on every recomposition because they
    // are not remembered. A null modelError is passed as an empty string. The arguments are
    // positional, so any change to the screen's parameter order must be mirrored here.
    VoiceSettingsScreen(
        settingsState.value.ttsEnabled,
        settingsState.value.ttsProvider,
        settingsState.value.ttsAndroidEngine,
        ttsEngines,
        settingsState.value.ttsSpeechRate,
        settingsState.value.ttsPitch,
        previewState.value,
        settingsState.value.ttsOpenAiApiKey,
        settingsState.value.ttsOpenAiVoice,
        settingsState.value.ttsOpenAiModel,
        settingsState.value.ttsElevenLabsApiKey,
        settingsState.value.ttsElevenLabsVoiceId,
        settingsState.value.ttsElevenLabsModel,
        settingsState.value.ttsBargeInEnabled,
        settingsState.value.continuousConversation,
        settingsState.value.wakeWordEnabled,
        settingsState.value.wakeWord,
        settingsState.value.wakeWordSensitivity,
        settingsState.value.voskModelLanguage,
        settingsState.value.downloadProgress,
        settingsState.value.wakeWordModel,
        loadProviders(),
        loadModels(),
        settingsState.value.selectedProvider,
        settingsState.value.selectedModel,
        settingsState.value.favoriteModels,
        settingsState.value.modelError ?: "",
        viewModel::setTtsEnabled,
        viewModel::setTtsProvider,
        viewModel::setTtsAndroidEngine,
        viewModel::setTtsSpeechRate,
        viewModel::setTtsPitch,
        onPreview,
        viewModel::setTtsOpenAiApiKey,
        viewModel::setTtsOpenAiVoice,
        viewModel::setTtsOpenAiModel,
        viewModel::setTtsElevenLabsApiKey,
        viewModel::setTtsElevenLabsVoiceId,
        viewModel::setTtsElevenLabsModel,
        viewModel::setTtsBargeInEnabled,
        viewModel::setContinuousConversation,
        settingsActions,
        onWakeWordSelected,
        viewModel::unknownWakeWordWords,
        onModelLanguageSelected,
        onStartModelDownload,
        onCancelModelDownload,
        onDeleteModel,
        onProviderSelected,
        onModelChosen,
        viewModel::toggleFavoriteModel,
        onModelSelected,
        onBack,
    )
}
