/*
 * The voice settings route's names in this package: its view model (the settings screen's one), the
 * wake-word toggle (SettingsLambda) and the wake-phrase choice.
 */
package settings

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import androidx.compose.runtime.State
import androidx.core.content.ContextCompat
import app.settings.ProviderAuthViewModel2
import app.settings.SettingsLambda
import app.settings.SettingsUiState

typealias SettingsViewModel = ProviderAuthViewModel2

/**
 * The page's actions: invoked with the wake-word toggle's new value (it needs the microphone, asked for through
 * [onRequestPermission], and the phone state; when one is refused it sends the user to [onOpenAppSettings]);
 * [SettingsActions.openFilePicker] picks a model file to install and [SettingsActions.openDownloads] opens the models' download page.
 */
internal fun SettingsActionCallbacks(
    onRequestPermission: () -> Unit,
    onOpenAppSettings: () -> Unit,
    onOpenFilePicker: () -> Unit,
    context: Context,
    onOpenDownloads: () -> Unit,
    viewModel: SettingsViewModel,
    settingsState: State<SettingsUiState>,
) = SettingsActions(
    SettingsLambda(
        { granted(context, Manifest.permission.RECORD_AUDIO) },
        onRequestPermission,
        { granted(context, Manifest.permission.READ_PHONE_STATE) },
        context,
        onOpenAppSettings,
        viewModel,
        settingsState,
    ),
    onOpenFilePicker,
    onOpenDownloads,
)

class SettingsActions(toggleWakeWord: (Boolean) -> Unit, val openFilePicker: () -> Unit, val openDownloads: () -> Unit) :
    (Boolean) -> Unit by toggleWakeWord

private fun granted(context: Context, permission: String) =
    ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

/** Kind 4: a new wake phrase is stored, then [then] runs (the speech-input check of the route). */
class SettingsViewModelCallbacks(
    private val viewModel: SettingsViewModel,
    private val kind: Int,
    private val then: () -> Unit,
) : (String) -> Unit {
    override fun invoke(phrase: String) {
        if (kind == 4) viewModel.setWakeWordPhrase(phrase)
        then()
    }
}
